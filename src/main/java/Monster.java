/**
 * Monster data: id, short position, range, speed and level, current and maximum hp, a state value
 * and a scene.
 */
final class Monster
{
	int id;
	short posX;
	short posY;
	short range;
	short speed;
	short level;
	int hp;
	int maxHp;
	int state;
	AnimState scene;
}
