/**
 * Builds engines for the game. Each method returns a new GameEngine subclass instance wrapped
 * around a freshly created data object, so repeated calls never share a data object.
 * GameController.init starts from createAnalysisState.
 */
public final class StateFactory {

    static StateFactory INSTANCE = new StateFactory();

    static GameEngine createAnalysisState() {
        return new AnalysisState(new AnalysisData());
    }

    static GameEngine createQuestState() {
        return new MenuState(new QuestData());
    }

    static GameEngine createAiState() {
        return new TitleScreen(new AiData());
    }

    static GameEngine createBattleState() {
        return new ConfirmMenuScreen(new StageData());
    }

    static GameEngine createMenuState() {
        return new NpcState(new MenuData());
    }

    static GameEngine createShopState() {
        return new ResourceIds(new ShopData());
    }

    static GameEngine createEventState() {
        return new EventState(new EventData());
    }
}
