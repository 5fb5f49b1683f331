/**
 * Plain record of one actor's stats, equipment slots, status bytes and name; the constructor only
 * sets name to null.
 */
final class ActorData
{

  int hp;
  int mp;
  int atk;
  int def;
  int agi;
  int spd;
  int exp;
  int gold;
  int level;
  byte weapon;
  byte armor;
  byte helm;
  byte shield;
  short str;
  short intel;
  short luck;
  int flags;
  short rank;
  short skill;
  short morale;
  short fatigue;
  byte state;
  byte mood;
  String name;

  ActorData()
  {
    this.name = null;
  }
}
