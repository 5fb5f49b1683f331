/**
 * Each call builds a new scene around a fresh data object. Nothing is cached or shared.
 */
public final class SceneFactory {
    static SceneFactory instance;
    static {
        instance = new SceneFactory();
    }

    static Scene createStoryScene() {
        return new StoryScene(new StoryData());
    }
    static Scene createFieldScene() {
        return new FieldScene(new FieldData());
    }
    static Scene createMenuScene() {
        return new MenuScene(new MenuData());
    }
    static Scene createStartScene() {
        return new StartScene(new StartData());
    }

    static Scene createEventScene() {
        return new EventScene(new EventData());
    }

    static Scene createSessionScene() {
        return new SessionScene(new SessionState());
    }

    static Scene createMapScene() {
        return new MapScene(new MapData());
    }

    static Scene createTransitionScene() {
        return new TransitionScene(new TransitionData());
    }


}
