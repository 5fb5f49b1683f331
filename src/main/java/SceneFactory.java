/**
 * Static factory for the game's GameMode scenes. Each method builds a fresh mode around a new data
 * object, except createDefault, which passes null. The singleton is created at class load, and
 * callers enter the returned mode themselves with tryEnter.
 */
public final class SceneFactory {
    static SceneFactory instance;
    static {
        instance = new SceneFactory();
    }

    static GameMode createDefault() {
        return new AnalysisState(null);
    }
    static GameMode createMenu() {
        return new PlayMode(new StateFlags());
    }
    static GameMode createBattle() {
        return new MainMenu(new MenuData());
    }
    static GameMode createStartScene() {
        return new StateUnitState(new ArchiveData());
    }

    static GameMode createShop() {
        return new NpcState(new WorldData());
    }

    static GameMode createTitle() {
        return new StateScript(new SceneState());
    }

    static GameMode createEvent() {
        return new WorldMapState(new MapSession());
    }

    static GameMode createSave() {
        return new GameOverScene(new GameOverData());
    }


}
