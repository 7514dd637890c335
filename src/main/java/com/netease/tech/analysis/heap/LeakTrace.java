/*
 * Turns a heap object and its path toward a GC root into text, one line per step. buildTrace
 * starts with the object itself and then follows getNextInPath. It labels each step as a class,
 * array, thread or object, and adds notes for thread names, anonymous classes and abandoned size.
 * Consecutive nodes with the same classId fold into one line. toString joins the lines, each
 * ending in a newline, and describe is the shortcut HeapAnalysisService uses.
 */
package com.netease.tech.analysis.heap;

import android.text.TextUtils;

import com.netease.tech.analysis.heap.analyzer.ThreadUtil;
import com.netease.tech.analysis.heap.hprof.model.GcRoot;
import com.netease.tech.analysis.heap.hprof.model.HeapArray;
import com.netease.tech.analysis.heap.hprof.model.HeapClass;
import com.netease.tech.analysis.heap.hprof.model.HeapObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeakTrace {

    List<TraceLine> lines;

    static class TraceLine {

        public enum NodeType {
            OBJECT, CLASS, THREAD, ARRAY
        }

        /**
         * Bytes divided by 1048576, so 3145728 bytes gives 3.0.
         */
        public final float sizeMb;
        public final NodeType type;
        public final String fieldName;
        public final String className;
        public final String note;
        public TraceLine(long size, String className, NodeType type, String fieldName, String note) {
            this.sizeMb = size/(1024*1024f);
            this.type = type;
            this.fieldName = fieldName;
            this.className = className;
            this.note = note;
        }


        @Override
        public String toString() {
            // Builds "[ size ]  ", then the lowercase type for arrays and threads, the class name,
            // then "->field" or " instance", then the note. Example: "[ 2.5 ]  array
            // byte[]->buffer".
            StringBuilder s = new StringBuilder();

            s.append("[ ");
            s.append(sizeMb);
            s.append(" ]  ");

            // CLASS and OBJECT lines, and the first line whose type is null, show no type word.
            if (type == NodeType.ARRAY || type == NodeType.THREAD) {
                s.append(type.name().toLowerCase(Locale.US));
                s.append("  ");
            }

            s.append(className);

            String fieldNameContent;
            if (!TextUtils.isEmpty(fieldName)) {
                s.append("->");
                fieldNameContent = fieldName;
            } else {
                fieldNameContent = " instance";
            }
            s.append(fieldNameContent);

            if (!TextUtils.isEmpty(note)) {
                s.append(" ");
                s.append(note);
            }

            return s.toString();
        }
    }



    public LeakTrace(List<TraceLine> lines){
        this.lines = lines;
    }

    public static String describe(HeapObject ho) {
        // Null for a null object or for a trace with no lines.
        LeakTrace info = LeakTrace.buildTrace(ho);
        if (info != null) {
            return info.toString();
        }

        return null;
    }

    public static LeakTrace buildTrace(HeapObject ho) {

        HeapObject currentNode;
        HeapObject nextNode;
        // Holds the node before currentNode so that HeapUtils.getFieldName receives each pair of
        // neighbouring path nodes.
        HeapObject parentNode = ho;

        if (ho == null) {
            return null;
        }

        List<TraceLine> lines = new ArrayList<>();

        TraceLine line = null;
        // The first line has no type and no field, so it prints as "<class> instance". Abandoned
        // size is shown in MB, so 524288 bytes appear as 0.5.
        if (ho.abandonedSize > 0) {
            line = new TraceLine(ho.getRetainedSize(), HeapUtils.getClassName(ho), null, null, " [retainSize include "+ho.abandonedSize/(1024.0f*1024.0f)+" MB abandoned size] ");
        }
        else {
            line = new TraceLine(ho.getRetainedSize(), HeapUtils.getClassName(ho), null, null, null);
        }

        // the object itself comes first, then the path towards its GC root
        lines.add(line);

        String fieldName = null;
        String className;
        TraceLine.NodeType nodeType;
        String note;
        // The loop ends at the first GcRoot, which gets no line of its own, or at the end of the
        // path.
        currentNode = ho.getNextInPath();
        while (currentNode != null) {

            className = HeapUtils.getClassName(currentNode);
            fieldName = HeapUtils.getFieldName(currentNode, parentNode );
            nodeType = null;
            note = "";

            // GC Root
            if (currentNode instanceof GcRoot) {
                break;
            }
            // Class
            else if (currentNode instanceof HeapClass) {
                nodeType = TraceLine.NodeType.CLASS;
            }
            // Array
            else if (currentNode instanceof HeapArray) {
                nodeType = TraceLine.NodeType.ARRAY;
            }
            // thread or plain object
            else {
                HeapClass type = currentNode.getHeapClass();
                if (ThreadUtil.isThreadClass(type)) {
                    nodeType = TraceLine.NodeType.THREAD;
                    String threadName = ThreadUtil.getThreadName(currentNode);
                    note = "(threadName: '" + threadName + "')";
                }
                // anonymous classes end with $<number>, e.g. Outer$1
                else if (className.matches("^.+\\$\\d+$")) {
                    nodeType = TraceLine.NodeType.OBJECT;
                    // When the anonymous class extends Object directly, the note names the first
                    // interface of the class as loaded by Class.forName in this process. If that
                    // lookup fails, the note stays empty.
                    String parent = type.getSuperClass().getClassName();
                    if (Object.class.getName().equals(parent)) {
                        try {
                            Class<?> clazz = Class.forName(type.getClassName());
                            Class<?>[] interfaces = clazz.getInterfaces();
                            if (interfaces.length > 0) {
                                note = "(anonymous implementation of " + interfaces[0].getName() + ")";
                            } else {
                                note = "(anonymous subclass of java.lang.Object)";
                            }
                        } catch (ClassNotFoundException ignored) {}
                    } else {
                        note = "(anonymous subclass of " + parent + ")";
                    }
                } else {
                    nodeType = TraceLine.NodeType.OBJECT;
                }
            }

            if (currentNode.abandonedSize > 0) {
                note += " [retainSize include "+currentNode.abandonedSize/(1024.0f*1024.0f)+" MB abandoned size] ";
            }

            nextNode = currentNode.getNextInPath();
            int skipCount = 0;
            HeapObject lastNode = currentNode;
            // Consecutive nodes with the same classId collapse into the first node's line and take
            // its retained size. Three further matching nodes add "[skip 3 instances with the same
            // ClassId]".
            while (nextNode != null && currentNode.classId == nextNode.classId) {
                skipCount++;
                lastNode = nextNode;
                nextNode = nextNode.getNextInPath();
            }

            if (skipCount>0) {
                note += " [skip " + skipCount + " instances with the same ClassId] ";
            }



            line = new TraceLine(currentNode.getRetainedSize(), className, nodeType, fieldName, note);
            lines.add(line);

            // parentNode becomes the last node of a folded run, so the next field name is looked
            // up against that node.
            parentNode = lastNode;
            currentNode = nextNode;
        }

        return new LeakTrace(lines);
    }


    @Override
    public String toString() {

        // Returns null rather than an empty string when there are no lines, and describe passes
        // that null on.
        if (lines != null && lines.size() > 0) {
            StringBuilder s = new StringBuilder();
            for (TraceLine line: lines) {
                s.append(line);
                s.append('\n');
            }

            return s.toString();
        }

        return null;
    }
}
