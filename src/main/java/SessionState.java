/**
 * Session record of index, offset, level and three flags, with two sprite slots and two counter
 * slots that the constructor pre-fills.
 */
final class SessionState {
    int index;
    int offset;
    int level;

    boolean isActive;
    boolean isPaused;
    boolean isDone;

    SpriteData2[] slots;
    CounterData[] viewSlots;

    SessionState() {
        slots = new SpriteData2[2];
        viewSlots = new CounterData[2];

        for (int i = 0; i < 2; i++) {
            slots[i] = new SpriteData2();
            viewSlots[i] = new CounterData();
        }
    }
}
