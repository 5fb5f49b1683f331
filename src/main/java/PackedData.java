/**
 * Plain holder of four byte flags, two shorts and two longs.
 */
final class PackedData {
   byte flagA;
   byte flagB;
   byte flagC;
   byte flagD;
   short valueA;
   short valueB;
   long timeA;
   long timeB;
}
