/**
 * Holds one on-screen text with position, duration, color and speed.
 */
final class Message
{
	String text;
	int x;
	int y;
	int duration;
	int color;
	int speed;

	Message()
	{
	}
}
