/**
 * Mutable record of one actor's position, velocity, size, health, frame, flags, timer and attached
 * state objects.
 */
final class ActorState {

	int id;
	int posX;
	int posY;
	int velX;
	int velY;
	int health;
	short width;
	short height;
	short frame;
	short flags;
	int timer;
	Cursor aiState;
	AnimState sprite;
}
