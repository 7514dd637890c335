/*
 * Holds the ReportFragment that submitted a report, for ReportManager.
 */
package com.fentedex.news.detailmore;

final class ReportSubmitCallback implements ReportManager.ReportCallback {
    final ReportFragment fragment;

    ReportSubmitCallback(ReportFragment fragment) {
        this.fragment = fragment;
    }
}
