/**
 * Plain data holder for an actor's tile position, byte velocities, flags, owning animation state,
 * raw bytes and image frames.
 */
final class ActorData2
{
	int tileX;
	int tileY;
	byte velocityX;
	byte velocityY;
	short flags;
	AnimState owner;
	byte[] data;
	ImageEntry[] frames;
}
