/*
 * Runs a start-up sequence and an exit confirmation on a 240 by 320 screen, using MIDP Graphics
 * and a MIDI Player. paint shows a background and logos while timer is below 40. onKey then sets
 * sound level and coins, swaps in a second image set, sets timer to 40 and saves. After that each
 * paint call advances timer through digits, an animation and more digits, starting music at 45 and
 * handing over to MainMenu state 3 at 95. The exit screens need loadExitImages first and use state
 * to step from asking to exiting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏进入欢迎界面
 */
public class SplashScreen {
	Image backgroundImage;//背景图
	int screenWidth;
	int screenHeight;
	public int timer;
	boolean active;//if buttons are on screen and function is enabled
	int centerX;
	int centerY;
	public Player music;
	Image splashImage;
	Image digitImages[];    	//数字
	Image frameImages[];
	Image logoImages[];
//frames for numbers
	int leftFrame;
	int midFrame;
	int rightFrame;

	int state;//0: confirm, 1: exit
	Image exitImage;
	Image buttonImages[];

	SplashScreen()
	{
	}

	public SplashScreen(GameCanvas canvas)
	{
		screenWidth         = 240;
		screenHeight        = 320;
		timer         	= 0;
		active        		= true;
		centerX             = screenWidth / 2;
		centerY             = screenHeight / 2;
		logoImages          = new Image[2];
		leftFrame           = 0;
		midFrame            = 1;
		rightFrame          = 2;
		String labels[]             = {
			"确认退出",
			"http://portal.example/gamecms/go/jpgd"
		};
	}

	/**
	 * Keys work only while active is set. Key -6 sets maxLevel 5, level 4 and 4 coins, while -7
	 * zeroes level and coins. Both then swap image sets, jump timer to 40 and save.
	 */
	void onKey(int keyCode)
	{
		if (active)
		{
			if (keyCode == -6)
			{
				SoundPlayer.maxLevel  		= 5;
				GameEngine.instance.coins		= 4;
				SoundPlayer.currentLevel = 4;

				unloadImages();

				loadGameImages();

				timer             = 40;
				GameEngine.instance.saveState();
			}
			else if (keyCode == -7)
			{
				SoundPlayer.currentLevel = 0;
				GameEngine.instance.coins        = 0;

				unloadImages();

				loadGameImages();

				timer             = 40;
				GameEngine.instance.saveState();
			}
		}
	}

	/*************SplashScreenUI start************/
	public void paint(Graphics g)
	{
		// Nothing in this branch advances timer, so the first screen stays until onKey moves it.
		if (timer < 40)
		{

			paintBackground(g);
			paintLogo(g);
		}
		else
		{
			// Clearing active makes onKey ignore keys once the second sequence has begun.
			active = false;

			// Incremented before the tests, so the first pass sees 41; this gives 14 digit frames
			// (41 to 54), 20 animation frames and 20 final frames.
			timer++;
			// Anchor 3 is HCENTER|VCENTER, so the image is centred on (120, 160).
			g.drawImage(splashImage, centerX, centerY, 3);
			if (timer == 45)
			{
				// Music starts only on the one pass where timer equals 45, and only if the sound
				// level is not 0.
				if(SoundPlayer.currentLevel!=0)
					startMusic();
			}

			if (timer < 55)
			{
				// With anchor 3 these x values are image centres: the left centre sits its width
				// plus 2 left of 120, the middle one at 122.
				g.drawImage(digitImages[0], centerX - digitImages[0].getWidth() - 2, centerY + 12, 3);
				g.drawImage(digitImages[1], centerX + 2, centerY + 12, 3);
				g.drawImage(digitImages[2], centerX + digitImages[2].getWidth() + 6, centerY + 12, 3);
			}
			else if (timer < 75)
			{
				//动画
				g.drawImage(frameImages[leftFrame], centerX - frameImages[0].getWidth() - 2, centerY + 12, 3);
				g.drawImage(frameImages[midFrame], centerX + 2, centerY + 12, 3);
				g.drawImage(frameImages[rightFrame], centerX + frameImages[0].getWidth() + 6, centerY + 12, 3);
				// Each index cycles 0, 1, 2, 0, so starting from 0, 1, 2 the slots always differ;
				// after one step they show 1, 2, 0.
				leftFrame         = (leftFrame + 1) % 3;
				if (leftFrame == 0)
				{
					leftFrame   = 0;
				}
				midFrame          = (midFrame + 1) % 3;
				if (midFrame == 0)
				{
					midFrame    = 0;
				}
				rightFrame        = (rightFrame + 1) % 3;
				if (rightFrame == 0)
				{
					rightFrame  = 0;
				}
			}
			else if (timer < 95)
			{
				//动画完以后画此图片
				g.drawImage(digitImages[3], centerX - digitImages[3].getWidth() - 2, centerY + 12, 3);
				g.drawImage(digitImages[0], centerX + 2, centerY + 12, 3);
				g.drawImage(digitImages[4], centerX + digitImages[4].getWidth() + 7, centerY + 12, 3);
			}
			else
			{
				// At 95 the music and second image set are released; the cast requires
				// GameMode.currentState to be a MainMenu.
				stopMusic();
				unloadGameImages();
				((MainMenu) GameMode.currentState).setState(3);
				return;
			}
		}
	}

	/**
	 * The player is built and prefetched only when music is null (first use or after stopMusic),
	 * then started; failures only print a message.
	 */
	public void startMusic()
	{
		try
		{
			if (music == null)
			{
				music = Manager.createPlayer(getClass().getResourceAsStream("/G+.mid"), "audio/midi");

				music.prefetch();
			}
			music.start();
		}
		catch (Exception e)
		{
			System.out.println("G+.mid,"+ "声音文件没有导入");
		}
	}

	/**
	 * Nulling music after close makes the next startMusic build a new player.
	 */
	public void stopMusic()
	{
		try
		{
			if (music == null)
			{
				return;
			}
			music.stop();
			music.deallocate();
			music.close();
			music = null;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void paintLogo(Graphics g)
	{
		// Anchor 20 is TOP|LEFT, so subtracting half the width centres each logo; the tops land at
		// 265 and 220.
		g.drawImage(logoImages[0], centerX - logoImages[0].getWidth() / 2, screenHeight - 55, 20);
		g.drawImage(logoImages[1], centerX - logoImages[1].getWidth() / 2, screenHeight - 100, 20);
	}

	/*************SplashScreenUI end************/

	public void loadImages()
	{
		try
		{
			backgroundImage = Image.createImage("/536.png");
			for (int i = 0; i < 2; i++)
			{
				logoImages[i] = loadImage("s" + i);
			}

		}
		catch (Exception e)
		{
		}
		// Reset even when loading fails, restarting the first screen.
		timer = 0;
	}

	public void unloadImages()
	{
		backgroundImage = null;
		logoImages = null;
	}

	/**
	 * Looks under /logo/ with .png appended and returns null instead of throwing when loading
	 * fails.
	 */
	public static Image loadImage(String fileName)
	{
		try
		{
			return Image.createImage("/logo/" + fileName + ".png");

		}
		catch (Exception e)
		{
			System.out.println("load_Image:" + fileName + " don't exist!");
			return null;
		}
	}

	/**
	 * buttonImages must be loaded first; anchors 36 and 40 pin the buttons to the bottom-left and
	 * bottom-right corners.
	 */
	public void paintConfirm(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		switch (state)
		{
			case 0:
                BitmapFont.instance.graphics.setColor(0xffffff);
	            BitmapFont.instance.drawAligned("确认退出", screenWidth / 2, screenHeight / 2 - 10, 17);
				g.drawImage(buttonImages[0], 0, screenHeight, 36);
				g.drawImage(buttonImages[1], screenWidth, screenHeight, 40);
				break;
			case 1:
				g.drawImage(exitImage, screenWidth / 2, screenHeight / 2, 3);
				g.drawImage(buttonImages[3], 0, screenHeight, 36);
				g.drawImage(buttonImages[2], screenWidth, screenHeight, 40);
				break;
			default:
				break;
		}
	}

	/**
	 * Key -7 moves state 0 to 1 and in state 1 ends the MIDlet; key -6 in state 0 returns to
	 * MainMenu state 5, and in state 1 clears AppRunner.exitRequested.
	 */
	public void onSoftKey(int key)
	{
		if (key == -7)
		{
			switch (state)
			{
				case 0:
					state = 1;
					break;
				case 1:
					// notifyDestroyed does not call destroyApp, so it is called first here.
					App_Start.instance.destroyApp(true);
					((MIDlet) App_Start.instance).notifyDestroyed();
					break;
			}
		}
		else if (key == -6)
		{
			switch (state)
			{
				case 0:
                	((MainMenu) GameMode.currentState).setState(5);

					unloadExitImages();
					break;

				case 1:
					AppRunner.exitRequested = false;
					break;
			}
		}
	}

	public void loadExitImages()
	{
		exitImage = loadImage("exit");
		buttonImages = new Image[4];
		for (int i = 0; i < 4; i++)
		{
			buttonImages[i] = loadImage("0" + i);
		}
	}

	public void unloadExitImages()
	{
		exitImage = null;
		buttonImages = null;
	}

	/**
	 * Loads bg, digit images named 0 to 4 and animation frames named 5 to 7; a failed load leaves
	 * a null entry.
	 */
	public void loadGameImages()
	{
		try
		{
			splashImage = loadImage("bg");
			digitImages = new Image[5];
			for (int i = 0; i < digitImages.length; i++) {
				digitImages[i] = loadImage(i + "");
			}

			frameImages = new Image[3];
			for (int i = 0; i < frameImages.length; i++) {
				frameImages[i] = loadImage((i + 5) + "");
			}
		}
		catch (Exception e)
		{

		}
	}

	public void unloadGameImages()
	{
		splashImage = null;
		digitImages = null;
		frameImages = null;
	}

	public void paintBackground(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Anchor 0 is top-left, placing the image at (5, 40) on the 240 by 320 screen.
		g.drawImage(backgroundImage, screenWidth / 8 - 25, screenHeight / 8, 0);//调整图片出现位置
	}

	/**
	 * Same layout as paintConfirm state 1 but with buttons 1 and 0.
	 */
	public void paintExit(Graphics g)
	{

		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.drawImage(exitImage, screenWidth / 2, screenHeight / 2, 3);
		g.drawImage(buttonImages[1], 0, screenHeight, 36);
		g.drawImage(buttonImages[0], screenWidth, screenHeight, 40);
	}

	/**
	 * Keys other than -7 and -6 do nothing.
	 */
	public void onKeyOther(int keyCode)
	{
		switch (keyCode)
		{
			case -7:
				((MainMenu) GameMode.currentState).setState(5);
				unloadExitImages();
				break;
			case -6:
				AppRunner.exitRequested = false;
		}
	}
}
