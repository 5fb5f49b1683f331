import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Field play from the program's start: start game enters PlayMode on map 4000, whose script places
 * the hero, a monster and a warp. The keys move the hero, the attack and a skill slot hurt the
 * monster until it dies and drops, a quick item is used up, and DOWN on the warp loads map 4001.
 */
public class FieldPlayTest {

private static int engineInt(String name) throws Exception {
        return ((Integer) Emulator.get(Emulator.get("GameEngine", "instance"), name)).intValue();
    }

    private static int stat2(int index) throws Exception {
        return ((int[]) Emulator.get(Emulator.get("GameEngine", "instance"), "statCurrent"))[index];
    }

private static int menuDepth() throws Exception {
        return Emulator.intOf(Emulator.get(Emulator.get("GameMode", "currentState"), "data"), "menuDepth");
    }

    @Test
    public void startGameMovesFightsUsesItemAndSkillAndWarps() throws Exception {
        Emulator.newGame();
        Emulator.frames(10);
        assertEquals(4000, ((Integer) Emulator.get("StateScript", "mapId")).intValue());

        // Walking right moves the hero until the monster stops him; UP jumps.
        int x0 = engineInt("count");
        int ground = engineInt("posY");
        Emulator.hold(-4, 70);
        assertTrue(engineInt("count") > x0 + 100);
        Emulator.hold(-1, 1);
        Emulator.frames(2);
        assertTrue(engineInt("posY") < ground);
        Emulator.frames(40);
        assertEquals(ground, engineInt("posY"));

        // The attack lowers the monster's HP, a skill slot (key 0) finishes it, and it drops.
        Object manager = Emulator.get("MonsterManager", "instance");
        Object monster = ((Object[]) Emulator.get(manager, "monsters"))[((int[]) Emulator.get(manager, "monOrder"))[0]];
        int maxHp = Emulator.intOf(monster, "maxHp");
        for (int i = 0; i < 5 && Emulator.intOf(monster, "hp") == maxHp; i++) {
            Emulator.hold(-5, 2);
            Emulator.frames(12);
        }
        assertTrue(Emulator.intOf(monster, "hp") < maxHp);
        Object slot2 = ((Object[]) Emulator.get(Emulator.get("GameEngine", "instance"), "slots"))[2];
        for (int i = 0; i < 300 && Emulator.intOf(slot2, "delay") > 0; i++) {
            Emulator.frames(1);
        }
        int money = ((int[]) Emulator.get(Emulator.get("GameEngine", "instance"), "stats"))[7];
        for (int i = 0; i < 3 && Emulator.intOf(slot2, "delay") == 0; i++) {
            Emulator.hold(48, 2); // key 0; ignored while the hero is hurt
            Emulator.frames(10);
        }
        assertTrue(Emulator.intOf(slot2, "delay") > 0); // the slot was used and cools down
        for (int i = 0; i < 60 && Boolean.TRUE.equals(Emulator.get(monster, "alive")); i++) {
            Emulator.frames(1);
        }
        assertEquals(Boolean.FALSE, Emulator.get(monster, "alive"));
        assertEquals(0, Emulator.intOf(monster, "hp"));
        Emulator.hold(-4, 20); // walks over the drop
        Emulator.frames(10);
        assertTrue(((int[]) Emulator.get(Emulator.get("GameEngine", "instance"), "stats"))[7] > money);

        // Quick item key 9 uses one of the ten starting items of slot 3: +100 HP.
        Object record = ((Object[]) Emulator.get(Emulator.get("GameEngine", "instance"), "enemyRecords"))[0];
        int items = ((Short) Emulator.get(record, "right")).shortValue();
        ((int[]) Emulator.get(Emulator.get("GameEngine", "instance"), "statCurrent"))[17] = 500;
        Emulator.hold(57, 2);
        assertEquals(items - 1, ((Short) Emulator.get(record, "right")).shortValue());
        assertEquals(600, stat2(17));

        // DOWN on the warp marker (map sprite of level 0) loads the second map.
        Object map = Emulator.get("GameMap", "instance");
        Object warp = null;
        Object[] sprites = (Object[]) Emulator.get(map, "sprites");
        for (int i = 0; i < Emulator.intOf(map, "spriteCount"); i++) {
            if (((Short) Emulator.get(sprites[i], "level")).shortValue() == 0) {
                warp = sprites[i];
            }
        }
        int column = ((Short) Emulator.get(warp, "range")).shortValue();
        for (int i = 0; i < 100 && engineInt("count") >> 4 != column; i++) {
            Emulator.hold(engineInt("count") >> 4 < column ? -4 : -3, 1);
            Emulator.frames(4);
        }
        Emulator.hold(-2, 2);
        Emulator.frames(5);
        assertTrue(Emulator.waitFor("PlayMode", 300));
        assertEquals(4001, ((Integer) Emulator.get("StateScript", "mapId")).intValue());
        assertEquals(1, Emulator.intOf(map, "cellIndex"));
    }
}
