/*
 * Runs the game's title flow: a logo splash, a music on/off prompt, a scrolling intro story with
 * drifting particles, then a title menu with sub-screens for new game, load, music, help, info and
 * exit. update() reads keys once per tick and moves screenState and subState. paint() draws the
 * current state and also drives timed changes: it advances the logo timer, ends the intro, and
 * sets ready once the menu's opening animation finishes. Both methods share the cursor, scroll and
 * rect fields, which are filled when a sub-screen is entered. init must run before either method,
 * and release drops the sprites and text they draw with.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements GameScreen, so the host calls init, then update and paint each tick, and ends with
 * release; readState and handleEvent do nothing here.
 */
public final class TitleScreen implements GameScreen {

    private Sprite ionSprite;       // /U_ion
    private Sprite coverSprite;     // /Cover
    private Sprite uiSprite;        // /U_01
    /**
     * Set only while the continue dialog is open and nulled again when it closes; paint reads
     * element 0 only while confirmContinue is true.
     */
    private UiRect[] dialogRects;   // [0]=text area of the continue prompt (uiSprite frame 25)
    /**
     * Goes up one pixel per paint while the dialog shows, and wraps to minus the text area height
     * once all lines have scrolled past.
     */
    private int scrollOffset;       // continue prompt text scroll
    private UiRect[] helpRects;     // [0]=text area, [1]=scrollbar (coverSprite frame 33)
    /**
     * The first GameState.slotCount entries place the slot names; the next slotCount entries place
     * each slot's detail rows and the selection marker.
     */
    private UiRect[] menuRects;     // save slot panel rects (coverSprite frame 38)
    private Image musicIcon;
    /**
     * 0 means music on and 1 means off; paint also multiplies it by half the icon width to pick
     * which half of musicIcon shows.
     */
    private int musicState = 1;
    private Image[] logoFrames;     // logo0.png, logo1.png
    /**
     * Used for sound control, the battle screen hand-off and the intro's scrolling text.
     */
    private MainGame gameHost;

    /** Current screen: 0 logo, 1 intro story, 2 music prompt, 3 title menu. */
    public int screenState = 0;

    /** Sub-screen of the title menu: 0 menu, 1 save slots, 2 web link, 3 music, 4 help, 5 info, 6 exit. */
    public int subState;
    /**
     * Entry 0 always holds cursorSteps[cursorPos[2]], a command value rather than an index, so the
     * confirm switch in update and the highlight frame both key off the command.
     */
    private int[] cursorPos = new int[5]; // [0]=current cursor step (0-8), [1]=unused, [2]=cursorSteps index

    /** Number of logo splash PNGs: /logo0.png .. /logo1.png */
    private static int logoCount = 2;

    /** true while the "continue?" dialog is displayed. */
    private boolean confirmContinue = false;

    /**
     * Menu commands in cursor order; each value also selects the
     * highlight frame passed to coverSprite.animate.
     */
    private int[] cursorSteps = { 0, 1, 5, 6, 7, 8 };

    /** Story text lines played on the intro screen. */
    private String[] introTexts = {
        "Nơi này là Thiên binh bộ tộc của tiên giới...",
        "Và nhưng rồi bỗng một hôm...",
        "Ma Thần âm mưu lặng lẽ triển khai kế hoạch...",
        "Hai bên đối đầu , giữa ma đạo và tiên giới...",
        "1 người được mang tên Kiếm Thần cùng với truyền thuyết thiên binh kiếm xuất hiện và thế là..."
    };
    /**
     * Counts paint calls spent on the current logo; it resets to 0 each time the logo changes.
     */
    private int introTimer;
    /**
     * Index into logoFrames of the logo now shown.
     */
    private int introFrame;
    /**
     * A logo changes only after introTimer has climbed from 0 to 20, so each logo stays on screen
     * for 21 paints.
     */
    private static int introFrameDelay = 20;

    // -----------------------------------------------------------------------
    // Layout
    // -----------------------------------------------------------------------
    private int musicHintOffset = 60;   // distance from screen bottom for hint text
    /**
     * The label sits 85 px above the screen bottom and the hint text 60 px above it, so the label
     * is drawn above the hint.
     */
    private int musicLabelOffset = 85;  // distance from screen bottom for label text

    /**
     * Stays false until the cover's opening animation (action 10) reports finished in paint;
     * update ignores all title-menu input until then.
     */
    public boolean ready;

    /** Selected save slot index on the slot-select screen. */
    private int listIndex;

    /** Save slot labels on the slot-select screen. */
    private String[] saveSlotNames = {
        "Lưu trữ 1",
        "Lưu trữ 2",
        "Tự động lưu trữ"
    };

    /** Y position offset for help title text. */
    private int helpTitleY = 20;

    /** Help page lines (游戏介绍/操作方法...). */
    private String[] helpLines;

    /** Current help page scroll index (in lines). */
    private int helpScroll;

    /** Info page lines. */
    private String[] infoLines;

    /** Current info page scroll index. */
    private int infoScroll;

    // -----------------------------------------------------------------------
    // Title screen particle effect
    // -----------------------------------------------------------------------
    private int particleCount = 20;

    /** Particle X and Y coordinates. */
    private int[] particleX = new int[particleCount];
    /**
     * Both arrays are sized from particleCount when the object is built, so changing particleCount
     * later does not resize them.
     */
    private int[] particleY = new int[particleCount];

    /** Particle velocities. */
    private int[] particleDx = new int[particleCount];
    /**
     * Particles move by subtracting these each paint, so positive values drift them left and up;
     * resetParticles sets them to 1..4 and 1..8.
     */
    private int[] particleDy = new int[particleCount];

    /**
     * Only stores the host; sprites, logos and sound are set up later by init.
     */
    public TitleScreen(MainGame gameHost) {
        this.gameHost = gameHost;
    }

    // -----------------------------------------------------------------------
    // Info text builder
    // -----------------------------------------------------------------------
    private String[] buildInfoLines() {
        // Each '|' in this text separates one info entry; each entry is wrapped on its own, so an
        // entry always starts on a new line.
        String raw = "Tên Game : Thiên Binh Thần Kiếm |Phiên bản : v1.0| Việt hóa bởi : translator | Bản quyền : Copyright©Samplesoft 2012| Website : samplesoft.example |Email : contact@samplesoft.example|";
        String[] segments = GameUtil.split(raw, "|");
        Vector wrapped = new Vector();
        for (int i = 0; i < segments.length; i++) {
            // Wraps to the width of helpRects[0], so helpRects must already hold the frame 33
            // regions; the info branch of update assigns them just before calling this method.
            String[] lines = GameUtil.wrapText(GameState.font, segments[i], helpRects[0].w);
            for (int j = 0; j < lines.length; j++) {
                wrapped.addElement(lines[j]);
            }
        }
        // Flattens the wrapped lines of every segment, in order, into one array whose length is
        // the total line count, which the info scroll limits use.
        String[] result = new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }

    // -----------------------------------------------------------------------
    // GameScreen Implementation
    // -----------------------------------------------------------------------

    /** Load logo splash frames (/logoN.png), then init sprites and sound. */
    public final void init() {
        // Tries each /logoN.png in turn and keeps only the images that load.
        Vector vectorToHold = new Vector();
        for (int i = 0; i < logoCount; i++) {
            Image img = null;
            if ((img = GameUtil.loadImage("/logo" + i + ".png")) == null) {
                // If /logo0.png is missing, state 2 is chosen but the loop still tries later
                // indices. Their images are kept but never shown, because paint starts at the
                // music prompt. A later missing logo just ends the loop.
                if (i != 0) {
                    break;
                }
                // no logo at all: go straight to the music prompt
                screenState = 2;
            } else {
                vectorToHold.addElement(img);
            }
        }
        // logoCount is static, so the narrowed count also applies to any TitleScreen created
        // afterwards. The paint logo timer uses it as the last valid index plus one.
        logoCount = vectorToHold.size();
        logoFrames = new Image[logoCount];
        vectorToHold.copyInto(logoFrames);
        // The images now live only in logoFrames; emptying the vector keeps it from holding a
        // second set of references.
        vectorToHold.removeAllElements();

        ionSprite = new Sprite("/U_ion", false);
        coverSprite = new Sprite("/Cover", false);
        uiSprite = new Sprite("/U_01");

        // Any sound left playing is closed before the title track starts.
        gameHost.closeSound();
        gameHost.startSound(-1, "0.mid", 0);

        // Enemy and skill tables and the save slot summaries are loaded here. The slot data fills
        // GameState.slotHasData and slotTitles, which the menu and slot screen read.
        EnemyData.load();
        SkillData.load();
        GameUtil.readSlots();
        musicIcon = GameUtil.loadImage("/u_muic.png");

        // Forces the menu's opening animation to replay each time init runs.
        ready = false;
    }

    /** Handles input for the current screen. */
    public final void update() {
        // State 0, the logo, takes no input; paint moves it on by timer alone.
        switch (screenState) {
            case 1: // intro story
                // Cancel skips the story straight to the menu. It also resets the shared dialog
                // index and fade fields so the next screen does not inherit a half-played story.
                if (GameState.cancelPressed()) {
                    screenState = 3;
                    subState = 0;
                    GameState.dialogIndex = 0;
                    GameState.fadeState = 0;
                    GameState.fadeWait = 0;
                }
                break;

            case 2: // music prompt
                // Left picks "on" (0) and right picks "off" (1); the break ends handling for this
                // tick, so a confirm is only seen on a later tick.
                if (GameState.leftPressed()) { musicState = 0; break; }
                if (GameState.rightPressed()) { musicState = 1; break; }
                // Confirm applies the chosen setting. Particles are placed before the intro
                // starts, because its paint draws and moves them at once. Keys are cleared so the
                // same press does not also skip the intro.
                if (GameState.confirmPressed()) {
                    if (musicState == 0) { GameState.musicEnabled = true; gameHost.resumeSound(); }
                    else { GameState.musicEnabled = false; gameHost.pauseSound(); }
                    screenState = 1;
                    resetParticles();
                    GameState.clearKeys();
                    break;
                }
                // Cancel is treated as choosing music off.
                if (GameState.cancelPressed()) {
                    GameState.musicEnabled = false;
                    gameHost.pauseSound();
                    screenState = 1;
                    resetParticles();
                    GameState.clearKeys();
                }
                break;

            case 3: // title menu
                // Returns before the final clearKeys, so no menu input is handled while the
                // opening animation plays.
                if (!ready) return;

                // The continue dialog is modal: only confirm and cancel are read, and every other
                // key is ignored until one of them is pressed.
                if (confirmContinue) {
                    // -- Continue dialog intercept --
                    if (GameState.confirmPressed()) {
                        // Confirm starts a new game. Slot 2, the auto-save slot, is then shown as
                        // empty in this screen's slot data.
                        finishSave();
                        confirmContinue = false;
                        dialogRects = null;
                        GameState.slotHasData[2] = false;
                        GameState.slotTitles[2] = "Không có dữ liệu";
                        GameState.clearKeys();
                    } else if (GameState.cancelPressed()) {
                        confirmContinue = false;
                        dialogRects = null;
                        GameState.clearKeys();
                    }
                    return;
                }

                switch (subState) {
                    case 0: // menu
                        // Left or up moves back through cursorSteps and wraps. For example, from
                        // index 0 it goes to index 5, whose command is 8. The new command plus one
                        // is passed to animate as the highlight frame.
                        if (GameState.leftPressed() || GameState.upPressed()) {
                            cursorPos[2]--;
                            if (cursorPos[2] < 0) cursorPos[2] = cursorSteps.length - 1;
                            cursorPos[0] = cursorSteps[cursorPos[2]];
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        } else if (GameState.rightPressed() || GameState.downPressed()) {
                            // Right or down moves forward and wraps from the last index back to 0.
                            cursorPos[2]++;
                            if (cursorPos[2] > cursorSteps.length - 1) cursorPos[2] = 0;
                            cursorPos[0] = cursorSteps[cursorPos[2]];
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        } else if (GameState.confirmPressed()) {
                            // Dispatches on the command value held in cursorPos[0], not on its
                            // position in cursorSteps.
                            switch (cursorPos[0]) {
                                case 0:
                                    // New game with an auto-save present first asks for
                                    // confirmation. The return skips finishSave and the trailing
                                    // clearKeys; keys are cleared just above instead.
                                    if (GameState.slotHasData[2]) {
                                        confirmContinue = true;
                                        dialogRects = null;
                                        dialogRects = uiSprite.getFrame(25).getRegions();
                                        scrollOffset = 0;
                                        GameState.clearKeys();
                                        return;
                                    }
                                    finishSave();
                                    break;
                                case 1:
                                    // Opens the slot list. coverSprite is set to frame 11 with no
                                    // sequence, and the slot panel rects come from frame 38.
                                    subState = 1;
                                    coverSprite.setFrame(11);
                                    coverSprite.setSequence(-1);
                                    menuRects = null;
                                    menuRects = coverSprite.getFrame(38).getRegions();
                                    break;
                                case 4:
                                    subState = 2;
                                    break;
                                case 5:
                                    subState = 3;
                                    // Seeds the toggle from the current setting, so opening and
                                    // confirming without moving keeps the music as it is.
                                    musicState = GameState.musicEnabled ? 0 : 1;
                                    coverSprite.setFrame(9);
                                    coverSprite.setSequence(-1);
                                    break;
                                case 6: {
                                    subState = 4;
                                    coverSprite.setFrame(10);
                                    coverSprite.setSequence(-1);
                                    helpRects = null;
                                    // Help and info both take their text area and scrollbar from
                                    // frame 33. The help text is split at '|' and each part
                                    // wrapped to that width, so an empty part between two '|'
                                    // becomes a blank line.
                                    helpRects = coverSprite.getFrame(33).getRegions();
                                    String[] segments = GameUtil.split(
                                        "游戏介绍：|您将扮演一位失忆的复仇者，在紧张刺激的冒险中展开弑神杀魔的复仇之旅。||操作方法：|左软键：确定和查看菜单界面|右软键：返回和查看天书界面|2、4、6、8键和导航键：控制主角移动|5键：确定和释放普通攻击|1、7、9、0键：释放技能||战斗说明：|屏幕左上角的红色条表示主角的生命，受到怪物攻击会减少，当为0时，游戏结束。在游戏中使用恢复血量药品可以恢复生命值。|屏幕左上角的蓝色条表示主角的法力，释放技能时会减少，当法力不足时，将无法释放技能。在游戏中，使用恢复法力药品可以恢复法力值。|菜单里的技能界面中可以提升技能等级，获得更加强大的破坏力。|菜单里的任务界面中可以查看当前的剧情导向。|连击数达到20时，本级别经验增加5%|连击数达到50时，本级别经验增加20%|连击数达到70时，本级别经验增加30%|连击数达到100以上时，本级别经验增加40%||积分获得说明：|每次完成任务获得10点积分|每升一级获得1点积分|每次提升技能等级获得20点积分|通关游戏后获得100点积分",
                                        "|");
                                    Vector wrapped = new Vector();
                                    for (int i = 0; i < segments.length; i++) {
                                        String[] lines = GameUtil.wrapText(GameState.font, segments[i], helpRects[0].w);
                                        for (int j = 0; j < lines.length; j++) {
                                            wrapped.addElement(lines[j]);
                                        }
                                    }
                                    String[] result = new String[wrapped.size()];
                                    wrapped.copyInto(result);
                                    helpLines = result;
                                    break;
                                }
                                case 7:
                                    subState = 5;
                                    coverSprite.setFrame(10);
                                    coverSprite.setSequence(-1);
                                    helpRects = null;
                                    helpRects = coverSprite.getFrame(33).getRegions();
                                    infoLines = buildInfoLines();
                                    break;
                                case 8:
                                    subState = 6;
                                    break;
                            }
                        }
                        break;

                    case 1: // save slots
                        // Up and down wrap listIndex over every slot entry in slotHasData.
                        if (GameState.upPressed()) {
                            listIndex--;
                            if (listIndex < 0) listIndex = GameState.slotHasData.length - 1;
                        } else if (GameState.downPressed()) {
                            listIndex++;
                            if (listIndex > GameState.slotHasData.length - 1) listIndex = 0;
                        } else if (GameState.confirmPressed()) {
                            // Loading a slot with data releases the title resources and clears any
                            // stored save before committing. It then hands the slot to
                            // DialogManager; an empty slot only shows a message. Either way the
                            // list index resets and the menu is current again.
                            if (GameState.slotHasData[listIndex]) {
                                release();
                                if (GameState.hasSaveData(GameState.saveKeys)) {
                                    GameState.clearSaveData();
                                }
                                GameState.commitSave();
                                DialogManager.openSlot(gameHost, listIndex);
                            } else {
                                DialogManager.show("Không có dữ liệu", true);
                            }
                            listIndex = 0;
                            subState = 0;
                        } else if (GameState.cancelPressed()) {
                            listIndex = 0;
                            subState = 0;
                            // Returning to the menu replays the highlight for the command the
                            // cursor was on, so the cover shows it again.
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        }
                        break;

                    case 2: // web link: on yes open it, then leave the game
                        // Cancel returns to the menu; any other key except confirm is ignored.
                        if (GameState.cancelPressed()) {
                            subState = 0;
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                            break;
                        }
                        if (!GameState.confirmPressed()) break;
                        // Sound is paused before handing the link to the platform. Whether or not
                        // the request throws, the app quits right after.
                        try {
                            gameHost.pauseSound();
                            MainLet.instance.platformRequest(
                                "http://ad.3g.cn/JBAD/jbad.aspx?adid=AD_ID_PLACEHOLDER");
                            MainGame.instance.repaintScreen();
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        MainLet.quitApp();
                        break;

                    case 3: // music
                        // Left and right only change the toggle. Confirm or isAction2 applies it,
                        // and cancel leaves the setting as it was. Both paths go back to the menu.
                        if (GameState.leftPressed()) {
                            musicState = 0;
                        } else if (GameState.rightPressed()) {
                            musicState = 1;
                        }
                        if (GameState.isAction2() || GameState.confirmPressed()) {
                            if (musicState == 0) {
                                GameState.musicEnabled = true;
                                gameHost.resumeSound();
                            } else {
                                GameState.musicEnabled = false;
                                gameHost.pauseSound();
                            }
                            subState = 0;
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        } else if (GameState.cancelPressed()) {
                            subState = 0;
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        }
                        break;

                    case 4: // help
                        if (GameState.upPressed() || GameState.leftPressed()) {
                            // helpScroll stays between 0 and the last line index. Leaving the page
                            // resets it, so help always reopens at the top.
                            if (helpScroll > 0) helpScroll--;
                        } else if (GameState.downPressed() || GameState.rightPressed()) {
                            if (helpScroll < helpLines.length - 1) helpScroll++;
                        } else if (GameState.confirmPressed() || GameState.cancelPressed()) {
                            helpScroll = 0;
                            subState = 0;
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        }
                        break;

                    case 5: // info
                        // Info scrolls only with up and down, unlike help, which also takes left
                        // and right; the limits and the reset on leaving are the same.
                        if (GameState.upPressed()) {
                            if (infoScroll > 0) infoScroll--;
                        } else if (GameState.downPressed()) {
                            if (infoScroll < infoLines.length - 1) infoScroll++;
                        } else if (GameState.confirmPressed() || GameState.cancelPressed()) {
                            infoScroll = 0;
                            subState = 0;
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        }
                        break;

                    case 6: // exit confirm
                        if (GameState.confirmPressed()) {
                            // Confirm quits at once; cancel returns to the menu with its highlight
                            // restored.
                            MainLet.quitApp();
                        } else if (GameState.cancelPressed()) {
                            subState = 0;
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        }
                        break;

                    default:
                        break;
                }
                break;
        }

        // Clearing keys after each tick makes a press act only once.
        GameState.clearKeys();
    }

    /** Release title resources, reset the save data and restart the battle screen. */
    private void finishSave() {
        // Title resources are freed and the battle screen stopped first. Any stored save is then
        // cleared and a commit made, and only after that is the battle screen started again.
        release();
        gameHost.battleScreen.stop();
        if (GameState.hasSaveData(GameState.saveKeys)) {
            GameState.clearSaveData();
        }
        GameState.commitSave();
        gameHost.battleScreen.start();
    }

    /** Draws the current screen. */
    public final void paint(Graphics graphics) {
        Graphics canvas = null;
        switch (screenState) {
            case 0: // logo
                canvas = graphics;
                // Fills the whole screen white, then centres the logo on the offset point (anchor
                // 3 is HCENTER|VCENTER).
                canvas.setColor(0xffffff);
                canvas.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                canvas.drawImage(logoFrames[introFrame],
                    GameState.offsetX, GameState.offsetY, 3);
                // After 21 paints the shown logo is nulled and the next one used. After the last
                // logo the array is dropped and the music prompt shown, so a two-logo splash lasts
                // 42 paints.
                if (introTimer < introFrameDelay) {
                    introTimer++;
                } else {
                    introTimer = 0;
                    if (introFrame < logoCount - 1) {
                        logoFrames[introFrame] = null;
                        introFrame++;
                    } else {
                        logoFrames = null;
                        screenState = 2;
                    }
                }
                break;

            case 1: // intro story
                canvas = graphics;
                canvas.setColor(0xffffff);
                // Anchor 40 (BOTTOM|RIGHT) puts the label in the bottom-right corner, matching the
                // cancel key that skips the story.
                canvas.drawString("Bỏ qua", GameState.screenWidth, GameState.screenHeight, 40);
                gameHost.drawScrollingText(canvas, introTexts, GameState.dialogIndex, 15, 50,
                    GameState.screenWidth, GameState.screenHeight);
                // Once GameState.dialogIndex passes the last story line, paint itself moves to the
                // menu, and the index is reset for later use.
                if (GameState.dialogIndex > introTexts.length - 1) {
                    GameState.dialogIndex = 0;
                    screenState = 3;
                    subState = 0;
                }
                drawParticles(canvas);
                break;

            case 2: // music prompt
                drawMusicPrompt(graphics);
                break;

            case 3: // title menu
                switch (subState) {
                    case 0:
                        canvas = graphics;
                        // While the opening animation runs, each frame resets the cursor. It
                        // starts on command 1 (load) when the auto-save slot has data and on
                        // command 0 (new game) when it does not, so the first highlight matches
                        // the likely choice.
                        if (!ready) {
                            coverSprite.drawAnim(canvas, 10, GameState.offsetX, GameState.offsetY);
                            coverSprite.setAction(10, 1);
                            if (coverSprite.isFinished()) {
                                ready = true;
                            }
                            if (GameState.slotHasData[2]) {
                                cursorPos[2] = 1;
                                cursorPos[0] = cursorSteps[cursorPos[2]];
                            } else {
                                cursorPos[2] = 0;
                                cursorPos[0] = cursorSteps[cursorPos[2]];
                            }
                            coverSprite.animate(coverSprite.frames, 0,
                                cursorPos[0] + 1, 0, 0, 1, 0, 1, -1, 1, -1, coverSprite, 0);
                        } else {
                            // After the intro, action 0 loops and frame 0 is drawn over it each
                            // paint.
                            coverSprite.setAction(0, -1);
                            coverSprite.drawAnim(canvas, 0, GameState.offsetX, GameState.offsetY);
                            Sprite.drawFrame(coverSprite.frames[0], GameState.offsetX, GameState.offsetY, canvas, coverSprite);
                        }
                        if (confirmContinue) {
                            uiSprite.setAction(20, -1);
                            uiSprite.draw(graphics, GameState.offsetX, GameState.offsetY);
                            // The prompt is clipped to the dialog's text area and drawn shifted up
                            // by scrollOffset. The clip is reset to the full screen afterwards so
                            // later drawing is not cut.
                            graphics.setClip(dialogRects[0].x + GameState.offsetX,
                                dialogRects[0].y + GameState.offsetY, dialogRects[0].w, dialogRects[0].h);
                            graphics.setColor(0);
                            String[] lines = GameUtil.wrapText(GameState.font,
                                "Chơi mới sẽ \"tự động lưu trữ\" bạn có muốn tiếp tục không ?", dialogRects[0].w);
                            for (int i = 0; i < lines.length; i++) {
                                graphics.drawString(lines[i], dialogRects[0].x + GameState.offsetX,
                                    dialogRects[0].y + GameState.offsetY + i * GameState.lineHeight - scrollOffset, 0);
                            }
                            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            scrollOffset++;
                            // For example, 3 lines at a line height of 16 wrap once the offset
                            // reaches 48. The offset then restarts at minus the area height, so
                            // the text climbs back in from the bottom edge.
                            if (scrollOffset >= lines.length * GameState.lineHeight) {
                                scrollOffset = -dialogRects[0].h;
                            }
                        }
                        break;

                    case 1:
                        canvas = graphics;
                        coverSprite.drawAnim(canvas, 13, GameState.offsetX, GameState.offsetY);
                        // GameState.slotCount must not exceed saveSlotNames or half the length of
                        // menuRects. The selection marker (frame 39) uses the second half of
                        // menuRects, offset by listIndex.
                        for (int i = 0; i < GameState.slotCount; i++) {
                            TextRenderer.drawText(canvas, saveSlotNames[i],
                                menuRects[i].x + GameState.offsetX,
                                menuRects[i].y + GameState.offsetY, 14, 14, 10, 0, 0, 0);
                        }
                        coverSprite.getFrame(39).draw(canvas,
                            menuRects[listIndex + GameState.slotCount].x + GameState.offsetX,
                            menuRects[listIndex + GameState.slotCount].y + GameState.offsetY);
                        canvas.setFont(GameState.font);
                        canvas.setColor(0);
                        for (int i = 0; i < GameState.slotCount; i++) {
                            // A slot with data shows a title and a detail line; an empty slot
                            // shows only its title. Anchor 17 is TOP|HCENTER, centred on offsetX.
                            if (GameState.slotHasData[i]) {
                                canvas.drawString(GameState.slotTitles[i], GameState.offsetX,
                                    menuRects[i + GameState.slotCount].y + GameState.offsetY, 17);
                                canvas.drawString(GameState.slotDetails[i], GameState.offsetX,
                                    menuRects[i + GameState.slotCount].y + GameState.offsetY + GameState.lineHeight, 17);
                            } else {
                                canvas.drawString(GameState.slotTitles[i], GameState.offsetX,
                                    menuRects[i + GameState.slotCount].y + GameState.offsetY, 17);
                            }
                        }
                        break;

                    case 2:
                        canvas = graphics;
                        graphics.setColor(0);
                        canvas.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                        canvas.setFont(GameState.font);
                        canvas.setColor(0xffffff);
                        int wrapWidth = GameState.screenWidth - 20;
                        String[] lines = GameUtil.wrapText(GameState.font,
                            "Tiến hành vào mạng sẽ tự động đóng cửa trò chơi , có tiếp tục không ?", wrapWidth);
                        int textX = GameState.offsetX;
                        // Centres the wrapped block vertically. For example, a 320 px screen with
                        // 4 lines of 16 px gives (320 - 64) >> 1 = 128.
                        int textY = (GameState.screenHeight - lines.length * GameState.lineHeight) >> 1;
                        for (int i = 0; i < lines.length; i++) {
                            canvas.drawString(lines[i], textX, textY + i * GameState.lineHeight, 17);
                        }
                        // The yes and no labels sit in the bottom corners (anchors 36 BOTTOM|LEFT
                        // and 40 BOTTOM|RIGHT), matching the confirm and cancel keys.
                        canvas.drawString("Có", 5, GameState.screenHeight - 5, 36);
                        canvas.drawString("Không", GameState.screenWidth - 5,
                            GameState.screenHeight - 5, 40);
                        break;

                    case 3:
                        drawMusicPrompt(graphics);
                        break;

                    case 4:
                        canvas = graphics;
                        coverSprite.drawAnim(canvas, 12, GameState.offsetX, GameState.offsetY);
                        canvas.setFont(GameState.font);
                        canvas.setColor(0xffffff);
                        canvas.drawString("Trợ giúp", GameState.offsetX, helpTitleY, 17);
                        // Every help line is drawn inside the clip, shifted up by helpScroll
                        // lines, so only the lines that fall in the text area show.
                        canvas.setClip(helpRects[0].x + GameState.offsetX,
                            helpRects[0].y + GameState.offsetY,
                            helpRects[0].w, helpRects[0].h);
                        for (int i = 0; i < helpLines.length; i++) {
                            canvas.drawString(helpLines[i],
                                helpRects[0].x + GameState.offsetX,
                                helpRects[0].y + GameState.offsetY +
                                    i * GameState.lineHeight - helpScroll * GameState.lineHeight, 0);
                        }
                        canvas.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        canvas.setColor(0xffff00);
                        // The knob's y is the scrollbar top plus h * helpScroll /
                        // helpLines.length. For example, h = 100, scroll 5 and 20 lines place it
                        // 25 px down; its diameter is the bar width minus one.
                        canvas.fillArc(helpRects[1].x + GameState.offsetX,
                            helpRects[1].y + GameState.offsetY +
                                (helpRects[1].h * helpScroll) / helpLines.length,
                            helpRects[1].w - 1, helpRects[1].w - 1, 0, 360);
                        break;

                    case 5:
                        canvas = graphics;
                        coverSprite.drawAnim(canvas, 12, GameState.offsetX, GameState.offsetY);
                        canvas.setFont(GameState.font);
                        canvas.setColor(0xffffff);
                        canvas.drawString("Thông tin", GameState.offsetX, helpTitleY, 17);
                        canvas.setClip(helpRects[0].x + GameState.offsetX,
                            helpRects[0].y + GameState.offsetY,
                            helpRects[0].w, helpRects[0].h);
                        for (int i = 0; i < infoLines.length; i++) {
                            canvas.drawString(infoLines[i],
                                helpRects[0].x + GameState.offsetX,
                                helpRects[0].y + GameState.offsetY +
                                    i * GameState.lineHeight - infoScroll * GameState.lineHeight, 0);
                        }
                        canvas.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        canvas.setColor(0xffff00);
                        // The same knob formula as help, driven by infoScroll and the info line
                        // count.
                        canvas.fillArc(helpRects[1].x + GameState.offsetX,
                            helpRects[1].y + GameState.offsetY +
                                (helpRects[1].h * infoScroll) / infoLines.length,
                            helpRects[1].w - 1, helpRects[1].w - 1, 0, 360);
                        break;

                    case 6:
                        canvas = graphics;
                        graphics.setColor(0xffffff);
                        // The question sits one line above the centre point, with yes and no in
                        // the bottom corners.
                        canvas.drawString("Thoát khỏi trò chơi ?",
                            GameState.offsetX, GameState.offsetY - GameState.lineHeight, 17);
                        canvas.drawString("Có", 0, GameState.screenHeight, 36);
                        canvas.drawString("Không", GameState.screenWidth, GameState.screenHeight, 40);
                        break;
                }
                break;
        }
    }

    /** Draw the background particles and move them, respawning any that leave the screen. */
    public final void drawParticles(Graphics graphics) {
        // All particles are drawn before any move, so each paint shows where they were before this
        // step.
        for (int i = 0; i < particleX.length; i++) {
            ionSprite.drawAnim(graphics, 0, particleX[i], particleY[i]);
        }
        ionSprite.setAction(0, -1);
        for (int i = 0; i < particleX.length; i++) {
            particleX[i] -= particleDx[i];
            particleY[i] -= particleDy[i];
            // A particle leaving the left or top edge goes back to its column at offsetX/2 + 14*i.
            // It gets a new random y from 40 up to screenHeight - 1 but keeps its speed.
            if (particleX[i] < 0 || particleY[i] < 0) {
                particleX[i] = (GameState.offsetX >> 1) + i * 14;
                particleY[i] = 40 + Math.abs(GameUtil.nextInt()) % (GameState.screenHeight - 40);
            }
        }
    }

    /** Render the music switch overlay on the start screen. */
    private void drawMusicPrompt(Graphics graphics) {
        int iconWidth;
        // -16777216 is 0xFF000000; setColor keeps only the low 24 bits, so this is black.
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        coverSprite.drawAnim(graphics, 11, GameState.offsetX, GameState.offsetY);
        coverSprite.setAction(11, -1);
        graphics.setFont(GameState.font);
        // The icon holds two equal halves side by side. The clip shows one half-width window, and
        // the image shifts left by musicState halves. For example, with a 60 px icon, state 1
        // draws at offsetX - 41, so the right half fills the window.
        iconWidth = musicIcon.getWidth() / 2;
        graphics.setClip(GameState.offsetX - 11, GameState.offsetY + 49, iconWidth, musicIcon.getHeight());
        graphics.drawImage(musicIcon, GameState.offsetX - 11 - musicState * iconWidth, GameState.offsetY + 49, 0);
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.setColor(0xf3192d);
        graphics.drawString("Âm nhạc", GameState.offsetX, GameState.screenHeight - musicLabelOffset, 17);
        graphics.setColor(0xf6c34c);
        graphics.drawString("( Mở âm nhạc để cảm nhận game hay hơn )", GameState.offsetX, GameState.screenHeight - musicHintOffset, 17);
        graphics.drawString("Xác nhận", 0, GameState.screenHeight - 8, 36);
        graphics.drawString("Đóng", GameState.screenWidth, GameState.screenHeight - 8, 40);
    }

    /** Release all resources (logo frames, sprites, UI data). */
    public final void release() {
        // After this, coverSprite and the text arrays are gone, so the menu and help paints need
        // init to run again first.
        logoFrames = null;
        if (coverSprite != null) {
            coverSprite.release();
        }
        coverSprite = null;
        if (helpRects != null) {
            // Each rect in helpRects is cleared before the array itself is dropped.
            for (int i = 0; i < helpRects.length; i++) {
                helpRects[i] = null;
            }
        }
        helpRects = null;
        musicIcon = null;
        helpLines = null;
        infoLines = null;
    }

    /** Initialise the particle array for the title-screen animation. */
    public final void resetParticles() {
        // Particles start in columns 14 px apart from offsetX/2. For example, with offsetX 120,
        // particle 3 starts at x 60 + 42 = 102. Y is random from 40 up, dx is 1..4 and dy is 1..8.
        for (int i = 0; i < particleX.length; i++) {
            particleX[i] = (GameState.offsetX >> 1) + i * 14;
            particleY[i] = 40 + Math.abs(GameUtil.nextInt()) % (GameState.screenHeight - 40);
            particleDx[i] = 1 + Math.abs(GameUtil.nextInt()) % 4;
            particleDy[i] = 1 + Math.abs(GameUtil.nextInt()) % 8;
        }
    }

    // -- Stubbed contract methods --

    public final void readState(DataInputStream dis) {
        // no-op
    }

    /**
     * Events sent to the title screen have no effect; its state changes only through update and
     * paint.
     */
    public final void handleEvent(GameEvent event) {
        // no-op
    }
}
