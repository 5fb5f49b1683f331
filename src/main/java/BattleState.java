/**
 * Tracks turn, phase, selection and run flags, plus two slots that each pair a sprite record with
 * a counter record.
 */
final class BattleState {
   int turn;
   int phase;
   int selected;
   boolean ready;
   boolean finished;
   boolean paused;
   SpriteInfo[] slots = new SpriteInfo[2];
   CounterData[] slotStats = new CounterData[2];

   BattleState() {
      // Fills both arrays up front so neither slot starts out null.
      for(int i = 0; i < 2; ++i) {
         this.slots[i] = new SpriteInfo();
         this.slotStats[i] = new CounterData();
      }

   }
}
