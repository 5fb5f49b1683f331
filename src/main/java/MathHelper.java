/**
 * Supplies a static absolute-value helper; neither constructor assigns the values array.
 */
public class MathHelper {
   int[] values;

   public MathHelper() {
   }

   static int abs(int value) {
      if (value < 0) {
         // Negates by two's complement: -5 becomes 5, and Integer.MIN_VALUE maps back to itself.
         return ~value + 1;
      } else {
         return value;
      }
   }

   MathHelper(SourceData source) {
   }
}
