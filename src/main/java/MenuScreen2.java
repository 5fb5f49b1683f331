/*
 * Runs a startup sequence and an exit confirmation on a fixed 320x240 MIDP canvas. Below stage 40,
 * paint shows the title and two logo images. Keys -6 or -7 sent to handleCommand while active swap
 * in the intro images, jump stage to 40 and set music on or off. From then on each paint advances
 * stage, starts music at 45, steps through three image phases, and at 95 stops music, frees the
 * images and sets the menu scene to state 3. The exit screens use images from loadExitAssets and
 * keys from handleExitKey or handleExitTransition.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MenuScreen2 {

    int screenWidth;

    int screenHeight;

    /**
     * stage stays 0 through the logo screens; only handleCommand moves it to 40, and after that
     * paint adds 1 per call.
     */
    public int stage;

    /**
     * active is true until the first paint at stage 40 or above, and handleCommand acts only while
     * it is set.
     */
    boolean active;

    int centerX;

    int centerY;

    /**
     * Created lazily by playMusic, then closed and cleared by stopMusic.
     */
    public Player music;

    public MenuScreen2() {
    }

    /**
     * Masks each component to 8 bits, e.g. packRgb(255, 128, 0) gives 0xFF8000, and a component of
     * 256 contributes 0.
     */
    public static int packRgb(int red, int green, int blue) {
        return (red & 255) << 16 | (green & 255) << 8 | blue & 255;
    }

    /**
     * The fill color is taken from colorHolder.count as a packed RGB value.
     */
    public static final void drawFilledRect(Graphics graphics, int x, int y, int width, int height, ValueHolder colorHolder) {
        GraphicsUtil.setColorRgb(graphics, colorHolder.count);
        GraphicsUtil.fillRectSafe(graphics, x, y, width, height);
    }

    public static final void drawRectBorder(Graphics graphics, int x, int y, int width, int height, ValueHolder colorHolder) {
        GraphicsUtil.setColorRgb(graphics, colorHolder.count);
        GraphicsUtil.drawLine(graphics, x, y, width, height);
    }

    public static final void drawImageClipped(Graphics graphics, int x, int y, int width, int height, Image image, int srcX, int srcY, ValueHolder colorHolder) {
        // A zero or negative width or height draws nothing.
        if (width <= 0 || height <= 0) return;
        GraphicsUtil.drawClipped(graphics, x, y, image, srcX, srcY, width, height, 0);
        GraphicsUtil.drawClipped(graphics, x, y, image, srcX, srcY, width, height, 0);
    }

    /**
     * Copies the text between '%' signs and replaces each specifier in turn with the next
     * argument. The forms are %%, %c, %d and %s, each with an optional one- or two-character
     * width; %d expects an Integer, while %c and %s expect a String. Example: "Lv%3d" with 7 gives
     * "Lv  7", and "%-3d" gives "7  ".
     */
    public static String formatString(String format, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5) {
        int i = 0;
        String result = "";
        String padding = "";
        int index = 0;

        Object[] args = new Object[5];
        args[0] = obj1;
        args[1] = obj2;
        args[2] = obj3;
        args[3] = null;
        args[4] = null;

        while (true) {
            int pos;

            // indexOf returns an absolute position, so 0 only occurs for a '%' at the very start,
            // and -1 (no further '%') ends the loop.
            if ((pos = format.indexOf("%", i)) > 0) { 
                result = new StringBuffer(String.valueOf(result)).append(format.substring(i, pos)).toString();
                i = pos + 1;
            }
            else {
                if (pos != 0) break;
                i = pos + 1;
            }
            
            boolean parsed = false;
            // Specifier kinds are tried in the fixed order %, c, d, s, and the first match ends
            // the search.
            for (pos = 0; pos < 4; pos++) {
                
                switch (pos) {
                case 0:
                    int nextPercent = 0;
                    if ((nextPercent = format.indexOf("%", i)) == i) {
                        result = new StringBuffer(String.valueOf(result)).append("%").toString();
                        i++;
                        parsed = true;
                    }
                    break;

                case 1:
                    int complexParsed = 0;
                    if ((complexParsed = format.indexOf("c", i)) == i) {
                        result = new StringBuffer(String.valueOf(result)).append((String) args[index++]).toString();
                        i = complexParsed + 1;
                        parsed = true;
                    } else if (complexParsed > i && complexParsed <= i + 2) {
                        
                        // Padded form such as %2c
                        int digitWidth = Integer.parseInt(format.substring(i, complexParsed));
                        String str = (String) args[index++];
                        
                        padding = "";
                        int padding2;
                        // Spaces pad up to the absolute width; a string that is already that long
                        // or longer gets no padding.
                        if ((padding2 = Util.abs(digitWidth) - str.length()) > 0) {
                            int p = 0;
                            for (p = 0; p < padding2; p++) {
                                padding = new StringBuffer(String.valueOf(padding)).append(" ").toString();
                            }
                        }
                        
                        // Negative width pads on the right
                        if (digitWidth < 0) {
                            result = new StringBuffer(String.valueOf(result)).append(str).append(padding).toString();
                        } else {
                            result = new StringBuffer(String.valueOf(result)).append(padding).append(str).toString();
                        }
                        i = complexParsed + 1;
                        parsed = true;
                    }
                    break;
                case 2:
                    int digitParsed = 0;
                    if ((digitParsed = format.indexOf("d", i)) == i) {
                        result = new StringBuffer(String.valueOf(result)).append(((Integer) args[index++]).toString()).toString();
                        i = digitParsed + 1;
                        parsed = true;
                    } else if (digitParsed > i && digitParsed <= i + 2) {
                        // Padded form such as %2d
                        int digitWidth = Integer.parseInt(format.substring(i, digitParsed));
                        String str = ((Integer) args[index++]).toString();
                        
                        padding = "";
                        int padding2;
                        if ((padding2 = Util.abs(digitWidth) - str.length()) > 0) {
                            
                            int p = 0;
                            for (p = 0; p < padding2; p++) {
                                padding = new StringBuffer(String.valueOf(padding)).append(" ").toString();
                            }
                        }
                        
                        // Negative width pads on the right
                        if (digitWidth < 0) {
                            result = new StringBuffer(String.valueOf(result)).append(str).append(padding).toString();
                        } else {
                            result = new StringBuffer(String.valueOf(result)).append(padding).append(str).toString();
                        }
                        
                        i = digitParsed + 1;
                        parsed = true;
                    }
                    break;

                case 3:
                    // 处理字符串格式化说明符
                    int strParsed = 0;
                    if ((strParsed = format.indexOf("s", i)) == i) {
                        // 简单情况：%s
                        result = new StringBuffer(String.valueOf(result)).append((String) args[index++]).toString();
                        i = strParsed + 1;
                        parsed = true;
                    } else if (strParsed > i && strParsed <= i + 2) {
                        
                        int digitWidth = Integer.parseInt(format.substring(i, strParsed));
                        String str = (String) args[index++];
                        
                        padding = "";
                        int padding2;
                        if ((padding2 = Util.abs(digitWidth) - str.length()) > 0) {
                            
                            int p = 0;
                            for (p = 0; p < padding2; p++) {
                                padding = new StringBuffer(String.valueOf(padding)).append(" ").toString();
                            }
                        }
                        
                        if (digitWidth < 0) {
                            result = new StringBuffer(String.valueOf(result)).append(str).append(padding).toString();
                            i = strParsed + 1;
                            parsed = true;
                            break;
                        }
                        result = new StringBuffer(String.valueOf(result)).append(padding).append(str).toString();
                        i = strParsed + 1;
                        parsed = true;
                    }
                    break;
                }
                if (parsed) break;
            }
        }
        
        // Any text after the last handled '%' is appended unchanged.
        return new StringBuffer(String.valueOf(result)).append(format.substring(i)).toString();
    }

    Image titleImage;
    Image[] logoImages;

    /**
     * Before stage 40, paint only redraws the title and logos and does not advance stage.
     */
    public void paint(Graphics graphics) {
        if (stage < 40) {
            drawSplash(graphics);
            drawLogo(graphics);
            return;
        }
        active = false;
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The first paint after the jump makes stage 41. Stages 41-54 show introFrames 0-2, 55-74
        // cycle animFrames, 75-94 show introFrames 3, 0 and 4, and reaching 95 ends the sequence.
        stage++;
        // Anchor 3 is HCENTER | VCENTER, so the background is centered on the screen.
        graphics.drawImage(bgImage, centerX, centerY, 3);
        // Music starts once, on the paint that brings stage to 45, and only if musicEnabled is 1.
        if (stage == 45 && GameCanvas.instance.musicEnabled == 1) {
            playMusic();
        }
        if (stage < 55) {
            graphics.drawImage(introFrames[0], centerX - introFrames[0].getWidth() - 2, centerY + 12, 3);
            graphics.drawImage(introFrames[1], centerX + 2, centerY + 12, 3);
            graphics.drawImage(introFrames[2], centerX + introFrames[2].getWidth() + 6, centerY + 12, 3);
            return;
        }
        if (stage < 75) {
            graphics.drawImage(animFrames[leftFrame], centerX - animFrames[0].getWidth() - 2, centerY + 12, 3);
            graphics.drawImage(animFrames[midFrame], centerX + 2, centerY + 12, 3);
            graphics.drawImage(animFrames[rightFrame], centerX + animFrames[0].getWidth() + 6, centerY + 12, 3);
            // Each slot advances one frame per paint modulo 3; because they start at 0, 1 and 2,
            // the three slots always show different frames.
            leftFrame = (leftFrame + 1) % 3;
            if (leftFrame == 0) {
                leftFrame = 0;
            }
            midFrame = (midFrame + 1) % 3;
            if (midFrame == 0) {
                midFrame = 0;
            }
            rightFrame = (rightFrame + 1) % 3;
            if (rightFrame == 0) {
                rightFrame = 0;
            }
            return;
        }
        if (stage < 95) {
            graphics.drawImage(introFrames[3], centerX - introFrames[3].getWidth() - 4, centerY + 12, 3);
            graphics.drawImage(introFrames[0], centerX + 3, centerY + 12, 3);
            graphics.drawImage(introFrames[4], centerX + introFrames[4].getWidth() + 7, centerY + 12, 3);
            return;
        }
        // Music is stopped and the intro images are dropped before the menu scene switches to
        // state 3.
        stopMusic();
        releaseGameAssets();
        ((MenuScreen) Scene.currentScene).setState(3);
    }

    public void playMusic() {
        try {
            // The player is built and prefetched only once and then reused on later calls; any
            // failure prints a message and leaves music unchanged.
            if (music == null) {
                music = Manager.createPlayer(getClass().getResourceAsStream("/G+.mid"), "audio/midi");
                music.prefetch();
            }
            music.start();
        }catch(Exception e) {
            System.out.println("G+.mid,声音文件没有导入");
        }
    }

    public void stopMusic() {
        try {
            if (music == null) {
                return;
            }
            music.stop();
            music.deallocate();
            music.close();
            // Clearing the field makes the next playMusic build a fresh player.
            music = null;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
        }
    }

    public void drawLogo(Graphics graphics) {
        // Anchor 20 is TOP | LEFT; both logos are centered horizontally, with their tops 55 and
        // 100 px above the bottom edge.
        graphics.drawImage(logoImages[0], centerX - logoImages[0].getWidth() / 2, screenHeight - 55, 20);
        graphics.drawImage(logoImages[1], centerX - logoImages[1].getWidth() / 2, screenHeight - 100, 20);
    }

    public void loadLogo() {
        try {
            // If the title image fails to load, the exception also skips the logo loop; loadImage
            // itself returns null rather than throwing.
            titleImage = Image.createImage("/title_name.png");
            for (int i = 0; i < 2; i++) {
                logoImages[i] = loadImage(new StringBuffer("s").append(i).toString());
            }
        } catch (Exception ex) {
        }
        // stage is reset so paint shows the logo screens again.
        stage = 0;
    }

    /**
     * drawLogo reads logoImages, so this has to go together with moving stage to 40, as
     * handleCommand does.
     */
    public void releaseLogo() {
        titleImage = null;
        logoImages = null;
    }

    /**
     * Builds the path /logo/<name>.png; if loading fails it prints a message and returns null, so
     * callers may store null images.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer("/logo/").append(name).append(".png").toString());
        } catch (Exception ex) {
            System.out.println(new StringBuffer("load_Image:").append(name).append(" don't exist!").toString());
            return null;
        }
    }
    int leftFrame;
    int midFrame;
    int rightFrame;
    int menuSelection;
    Image exitImage;
    Image[] buttonImages;
    public MenuScreen2(GameCanvas gameCanvas) {

        // The screen size is fixed here rather than read from the canvas, which puts the center at
        // 160, 120.
        screenWidth = 320;
        screenHeight = 240;
        stage = 0;
        active = true;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        logoImages = new Image[2];

        // Starting frames 0, 1 and 2 keep the three animated slots out of step.
        leftFrame = 0;
        midFrame = 1;
        rightFrame = 2;
        String[] texts = {
            "确认退出", 
            "http://portal.example/go/more"
        };
    }

    void handleCommand(int command) {
        // Both keys load the intro images and start the timed sequence, with -6 turning music on
        // and -7 off; once the first stage-40 paint clears active, both keys are ignored.
        if (command == -6 && active) {
            releaseLogo();
            loadGameAssets();
            stage = 40;
            GameCanvas.instance.musicEnabled = 1;
        } else if (command == -7 && active) {
            releaseLogo();
            loadGameAssets();
            stage = 40;
            GameCanvas.instance.musicEnabled = 0;
        }
    }

    Image bgImage;
    Image[] introFrames;
    Image[] animFrames;

    public void drawExitDialog(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Selection 0 shows the confirm text with buttons 0 and 1, and selection 1 shows the exit
        // image with buttons 3 and 2; anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) place
        // them in the lower corners.
        switch (menuSelection) {
        case 0:
            graphics.setColor(0xffffff);
            // Anchor 17 is TOP | HCENTER, so the text is centered with its top 10 px above the
            // middle.
            graphics.drawString("确认退出", screenWidth / 2, screenHeight / 2 - 10, 17);
            graphics.drawImage(buttonImages[0], 0, screenHeight, 36);
            graphics.drawImage(buttonImages[1], screenWidth, screenHeight, 40);
            break;

        case 1:
            graphics.drawImage(exitImage, screenWidth / 2, screenHeight / 2, 3);
            graphics.drawImage(buttonImages[3], 0, screenHeight, 36);
            graphics.drawImage(buttonImages[2], screenWidth, screenHeight, 40);
            break;

        }
    }

    public void handleExitKey(int key) {
        switch (key) {
        // On the confirm view, -7 moves to the second view; a second -7 destroys the application.
        case -7:
            switch (menuSelection) {
            case 0:
                menuSelection = 1;
                return;

            case 1:
                App_Start.a.destroyApp(true);
                App_Start.a.notifyDestroyed();
                break;
            }
            return;

        // On the confirm view, -6 returns to menu state 5 and frees the exit images; on the second
        // view it clears AppRunner.running.
        case -6:
            switch (menuSelection) {
            case 0:
                ((MenuScreen) Scene.currentScene).setState(5);
                releaseExitAssets();
                return;

            case 1:
                AppRunner.running = false;
                break;
            }
            break;
        }
    }

    public void loadExitAssets() {
        exitImage = loadImage("exit");
        // Loads the exit image and buttons 00 to 03 from /logo; any image that fails to load is
        // stored as null.
        buttonImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            buttonImages[i] = loadImage(new StringBuffer("0").append(i).toString());
        }
    }

    public void releaseExitAssets() {
        exitImage = null;
        buttonImages = null;
    }

    public void loadGameAssets() {
        try {
            bgImage = loadImage("bg");
            // introFrames come from images 0-4 and animFrames from images 5-7; any image that
            // fails to load becomes a null entry.
            introFrames = new Image[5];
            for (int i = 0; i < introFrames.length; i++) {
                introFrames[i] = loadImage(new StringBuffer().append(i).toString());
            }
            animFrames = new Image[3];
            for (int i = 0; i < animFrames.length; i++) {
                animFrames[i] = loadImage(new StringBuffer().append(i + 5).toString());
            }
        } catch (Exception ex) {
        }
    }

    public void releaseGameAssets() {
        bgImage = null;
        introFrames = null;
        animFrames = null;
    }

    public void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // MIDP treats anchor 0 as TOP | LEFT; on the 320-wide screen the title starts at x 35, y
        // 5.
        graphics.drawImage(titleImage, screenWidth / 8 - 5, 5, 0);
    }

    public void drawExitScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
        graphics.drawImage(exitImage, screenWidth / 2, screenHeight / 2, 3);
        // Button 1 goes in the lower-left corner and button 0 in the lower-right.
        graphics.drawImage(buttonImages[1], 0, screenHeight, 36);
        graphics.drawImage(buttonImages[0], screenWidth, screenHeight, 40);
    }

    public void handleExitTransition(int key) {
        // -7 returns to menu state 5 and frees the exit images, -6 breaks out of the switch to
        // clear AppRunner.running, and any other key does nothing.
        switch (key) {
        case -7:
            ((MenuScreen) Scene.currentScene).setState(5);
            releaseExitAssets();
            return;

        case -6:
            break;

        default:
            return;
        }
        AppRunner.running = false;
    }
}
