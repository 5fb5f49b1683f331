/**
 * Holds index, step, timer and three flags; the constructor fills both two-slot arrays, panels and
 * aoe, with new objects so no slot starts null.
 */
final class SceneState
{

  int index;
  int step;
  int timer;
  boolean paused;
  boolean done;
  boolean visible;

  SpriteData2 panels[];
  CounterData aoe[];

  SceneState()
  {
    this.panels = new SpriteData2[2];
    this.aoe = new CounterData[2];
    this.paused = false;
    this.done = false;
    this.visible = false;
    for(int i = 0; i < 2; i++)
    {
      this.panels[i] = new SpriteData2();
      this.aoe[i] = new CounterData();
    }
  }
}
