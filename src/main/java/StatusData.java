/**
 * Plain record of status fields: short stats, a name, and fixed arrays of four skills, three flags
 * and three items.
 */
final class StatusData {
   short hp;
   short mp;
   short attack;
   short defense;
   String name;
   short[] skills = new short[4];
   byte level;
   byte[] flags = new byte[3];
   short[] items = new short[3];
   byte state;
   byte flag2;
   short str;
   short agi;
   short intel;
   short vit;
   short luck;
   short exp;
   short gold;
   short rank;
   short rage;
   short mana;
}
