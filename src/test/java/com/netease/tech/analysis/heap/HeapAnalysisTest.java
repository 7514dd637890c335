/*
 * Checks that leak detection names a destroyed Activity held by a static field together with its
 * reference path, and reports nothing when only live activities are held. writeHprof writes a
 * minimal HPROF file by hand: a header, string and class records, then one heap dump with a root,
 * four class dumps and two instances, using the record, classDump and instanceDump helpers.
 * findLeakActivity parses that file, computes dominators and calls the service's private finder
 * through reflection with the detector built from the leak-detection config.
 */
package com.netease.tech.analysis.heap;

import android.app.Application;

import com.netease.tech.analysis.heap.analyzer.AnalysisConfig;
import com.netease.tech.analysis.heap.analyzer.LeakDetector;
import com.netease.tech.analysis.heap.analyzer.LeakResult;
import com.netease.tech.analysis.heap.hprof.io.HprofReader;
import com.netease.tech.analysis.heap.hprof.model.HeapSnapshot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeapAnalysisTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Object ids of the four classes; the dump refers to them as class, superclass and root ids.
     */
    private static final int OBJECT = 0x100, ACTIVITY = 0x101, LEAKY = 0x102, HOLDER = 0x103;
    /**
     * Object ids of the two LeakyActivity instances that Holder's statics point to.
     */
    private static final int DESTROYED_ACTIVITY = 0x200, LIVE_ACTIVITY = 0x201;

    /**
     * A small HPROF (ids of 4 bytes): class Holder, a GC root, keeps one destroyed and one live
     * LeakyActivity in its static fields sLeaked and sCurrent.
     */
    private File writeHprof(boolean destroyed) throws IOException {
        // Records go to a buffer first, so the file header can be written ahead of them.
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(records);
        // String ids are the index plus one: 1 to 4 are the class names, 5 and 6 the boolean
        // fields, 7 and 8 the static fields.
        String[] strings = {"java.lang.Object", "android.app.Activity", "com.example.LeakyActivity",
                "com.example.Holder", "mDestroyed", "mFinished", "sLeaked", "sCurrent"};
        for (int i = 0; i < strings.length; i++) {
            byte[] text = strings[i].getBytes("utf-8");
            // The record length is the 4-byte id plus the UTF-8 bytes.
            record(out, 0x01, 4 + text.length);
            out.writeInt(i + 1);
            out.write(text);
        }
        int[] classes = {OBJECT, ACTIVITY, LEAKY, HOLDER};
        // Each class record is four ints (16 bytes); serial and name id are both i + 1, so OBJECT
        // gets name 1, ACTIVITY name 2, LEAKY name 3 and HOLDER name 4.
        for (int i = 0; i < classes.length; i++) {
            record(out, 0x02, 16);
            out.writeInt(i + 1);
            out.writeInt(classes[i]);
            out.writeInt(0);
            out.writeInt(i + 1);
        }
        // The heap dump is built separately so its length is known before its record header is
        // written.
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        DataOutputStream heap = new DataOutputStream(dump);
        heap.writeByte(0x05);               // sticky class root
        heap.writeInt(HOLDER);
        classDump(heap, OBJECT, 0, 0, new int[0], new int[0]);
        // Activity declares the two one-byte fields mDestroyed (5) and mFinished (6), so its
        // instances carry 2 bytes; LeakyActivity adds none.
        classDump(heap, ACTIVITY, OBJECT, 2, new int[0], new int[] {5, 6});
        classDump(heap, LEAKY, ACTIVITY, 2, new int[0], new int[0]);
        // Holder's statics: name 7 (sLeaked) holds DESTROYED_ACTIVITY and name 8 (sCurrent) holds
        // LIVE_ACTIVITY.
        classDump(heap, HOLDER, OBJECT, 0, new int[] {7, DESTROYED_ACTIVITY, 8, LIVE_ACTIVITY}, new int[0]);
        // Only the first instance gets the destroyed flag, and only when the argument is true; the
        // second is always live.
        instanceDump(heap, DESTROYED_ACTIVITY, destroyed);
        instanceDump(heap, LIVE_ACTIVITY, false);
        record(out, 0x1c, dump.size());
        out.write(dump.toByteArray());
        // A closing record with zero length ends the heap dump.
        record(out, 0x2c, 0);

        File file = folder.newFile("heap_snapshot.hprof");
        try (DataOutputStream hprof = new DataOutputStream(new FileOutputStream(file))) {
            // Header: format string, a zero byte ending it, the id size of 4 and a millisecond
            // timestamp as a long.
            hprof.write("JAVA PROFILE 1.0.3".getBytes("utf-8"));
            hprof.writeByte(0);
            hprof.writeInt(4);
            hprof.writeLong(System.currentTimeMillis());
            hprof.write(records.toByteArray());
        }
        return file;
    }

    /**
     * Every record header is one tag byte, an int time offset (always 0 here) and an int body
     * length.
     */
    private static void record(DataOutputStream out, int tag, int length) throws IOException {
        out.writeByte(tag);
        out.writeInt(0);
        out.writeInt(length);
    }

    /** staticRefs: name string id, object id pairs; booleanFields: name string ids. */
    private static void classDump(DataOutputStream heap, int id, int superId, int instanceSize,
            int[] staticRefs, int[] booleanFields) throws IOException {
        // The class dump writes id, a stack serial of 0 and the superclass id, then the five zero
        // ints, the instance size and an empty constant pool.
        heap.writeByte(0x20);
        heap.writeInt(id);
        heap.writeInt(0);
        heap.writeInt(superId);
        for (int i = 0; i < 5; i++) {
            heap.writeInt(0);               // loader, signers, domain, reserved
        }
        heap.writeInt(instanceSize);
        heap.writeShort(0);
        // Static refs come in pairs, so the count is half the array length; each entry is the name
        // id, a type byte and the referenced object id.
        heap.writeShort(staticRefs.length / 2);
        for (int i = 0; i < staticRefs.length; i += 2) {
            heap.writeInt(staticRefs[i]);
            heap.writeByte(2);
            heap.writeInt(staticRefs[i + 1]);
        }
        // Each instance field is a name id with its type byte; the field bytes of an instance
        // follow this order.
        heap.writeShort(booleanFields.length);
        for (int name : booleanFields) {
            heap.writeInt(name);
            heap.writeByte(4);
        }
    }

    /**
     * Every instance is written as a LeakyActivity with 2 bytes of field data: mDestroyed first,
     * then mFinished, in Activity's field order.
     */
    private static void instanceDump(DataOutputStream heap, int id, boolean destroyed) throws IOException {
        heap.writeByte(0x21);
        heap.writeInt(id);
        heap.writeInt(0);
        heap.writeInt(LEAKY);
        heap.writeInt(2);
        heap.writeByte(destroyed ? 1 : 0);  // mDestroyed
        heap.writeByte(0);                  // mFinished
    }

    /**
     * Starts an analysis session, parses the file and computes dominators, which the finder relies
     * on, then invokes the private findLeakActivity on a new service; it returns null when nothing
     * leaks.
     */
    private LeakResult findLeakActivity(File hprof) throws Exception {
        AnalysisSession.begin();
        HeapSnapshot snapshot = HeapSnapshot.create(new HprofReader(hprof));
        snapshot.computeDominators();
        LeakDetector detector = new LeakDetector(AnalysisConfig.forLeakDetection().getRules());
        // findLeakActivity is private, so it is reached through reflection with setAccessible.
        Method find = HeapAnalysisService.class.getDeclaredMethod("findLeakActivity", HeapSnapshot.class, LeakDetector.class);
        find.setAccessible(true);
        return (LeakResult) find.invoke(new HeapAnalysisService(), snapshot, detector);
    }

    @Test
    public void destroyedActivityHeldByAStaticFieldIsNamedWithItsPath() throws Exception {
        LeakResult result = findLeakActivity(writeHprof(true));

        List<String> traces = result.getTraces();
        assertEquals(1, traces.size());
        // The first line of the single trace names the leaking instance and the second the static
        // field that holds it.
        String[] lines = traces.get(0).split("\n");
        assertTrue(traces.get(0), lines[0].contains("com.example.LeakyActivity instance"));
        assertTrue(traces.get(0), lines[1].contains("com.example.Holder->sLeaked"));
    }

    @Test
    public void liveActivitiesAreNoLeak() throws Exception {
        // With both instances live, no leak result comes back.
        assertNull(findLeakActivity(writeHprof(false)));
    }
}
