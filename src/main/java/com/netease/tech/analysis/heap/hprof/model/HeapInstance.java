/*
 * Wraps a HAHA class instance and lists its field values. Any reference is turned into the
 * snapshot's single HeapObject for it, so callers compare referents by identity. Values are
 * wrapped when read, not when the list is built.
 */
package com.netease.tech.analysis.heap.hprof.model;

import com.squareup.haha.perflib.ClassInstance;
import com.squareup.haha.perflib.Field;
import com.squareup.haha.perflib.Instance;

import java.util.ArrayList;
import java.util.List;

/**
 * An object instance with its field values, those of its superclasses included.
 */
public class HeapInstance extends HeapObject {

    private final ClassInstance classInstance;

    HeapInstance(HeapSnapshot snapshot, ClassInstance classInstance) {
        super(snapshot, classInstance);
        this.classInstance = classInstance;
    }

    public List<InstanceField> getFields() {
        List<InstanceField> fields = new ArrayList<>();
        // Builds a fresh list on every call, with one entry per value HAHA reports, in HAHA's
        // order.
        for (ClassInstance.FieldValue value : classInstance.getValues()) {
            fields.add(new InstanceField(value.getField(), value.getValue(), snapshot));
        }
        return fields;
    }

    /**
     * A field and its value: a boxed primitive, a HeapObject for a reference, or null.
     */
    public static class InstanceField {
        private final Field field;
        private final Object value;
        /**
         * Kept so that getValue can map a raw HAHA reference to the one HeapObject the snapshot
         * holds for it.
         */
        private final HeapSnapshot snapshot;

        InstanceField(Field field, Object value, HeapSnapshot snapshot) {
            this.field = field;
            this.value = value;
            this.snapshot = snapshot;
        }

        public Field getField() {
            return field;
        }

        /**
         * Primitives pass through boxed. References go through wrap on every read, which returns
         * the cached object, so == against another HeapObject works, as in HeapUtils.getFieldName.
         */
        public Object getValue() {
            return value instanceof Instance ? snapshot.wrap((Instance) value) : value;
        }
    }
}
