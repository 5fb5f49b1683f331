/**
 * Quest rows per NPC: contents[npc] is the String[][] that GameEngine.loadNpcQuests puts in
 * questContents (13 rows per quest). The rows themselves are not present in the sources.
 */
final class QuestTable
{
	static String[][][] contents;
}
