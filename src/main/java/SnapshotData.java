/**
 * Three-field record whose copy() returns a new instance with equal flag and count values.
 */
final class SnapshotData {

    byte flagA;
    byte flagB;
    short count;

    SnapshotData() {
    }

    final SnapshotData copy() {
        SnapshotData r = new SnapshotData();
        r.flagA = flagA;
        r.flagB = flagB;
        r.count = count;
        return r;
    }
}
