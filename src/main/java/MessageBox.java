/**
 * Shows a one-line message in the map's info line for three seconds, built like GameMap's
 * setProgressText: bit 2 of the engine mask is set, retryTimer runs for nextPhase * 3 ticks and
 * the pattern is filled by DrawUtil.format.
 */
final class MessageBox
{
	static void show(String pattern, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
	{
		GameEngine.instance.mask |= 2;
		GameEngine.instance.retryTimer = GameMode.nextPhase * 3;
		GameMap.instance.infoText = DrawUtil.format(pattern, arg1, arg2, arg3, arg4, arg5);
	}
}
