/**
 * NPC data: kind bytes, tile position, eight animation frame values, direction, step, size, scene,
 * bytes and frames.
 */
final class Npc
{
	byte kindA;
	byte kindB;
	byte kindC;
	short tileX;
	short tileY;
	int[] animFrames = new int[8];
	int dir;
	AnimState scene;
	byte[] dataBytes;
	ImageEntry[] frames;
	int stepX;
	int stepY;
	short w;
	short h;
}
