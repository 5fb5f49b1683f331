final class SessionState {
    int index;
    int offset;
    int level;

    boolean isActive;
    boolean isPaused;
    boolean isDone;

    SlotData[] slots;
    SlotView[] viewSlots;

    SessionState() {
        // There are exactly two slots, and each slot's view sits at the same index.
        slots = new SlotData[2];
        viewSlots = new SlotView[2];

        for (int i = 0; i < 2; i++) {
            slots[i] = new SlotData();
            viewSlots[i] = new SlotView();
        }
    }
}
