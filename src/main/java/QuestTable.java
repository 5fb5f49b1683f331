/**
 * Quest rows per NPC: contents[npc] is the String[][] that GameEngine.loadNpcQuests puts in
 * questContents (13 rows per quest). The rows themselves are not present in the sources.
 */
final class QuestTable
{
	static String[][][] contents = new String[87][0][];

	// One plain quest for the shop NPC (entity row 12), state id 60 (map 1's quest record): bring
	// one item 13/0; reward 50 money, 10 of stats[4] and equipment 0/3; no script after it.
	static {
		contents[12] = new String[][] {
			{"60", "0", "0"},
			{"1", "1", "0"},
			{"13", "0", "1"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"},
			{"50", "10", "0", "0", "0", "-1", "0"},
			{"0", "3", "1"}, {"0", "0", "0"},
			{"0", "0", "0", "0", "0"},
			{"任务1"},
			{"带来一个物品1。"}
		};
	}
}
