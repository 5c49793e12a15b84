/*
 * Runs an OpenGL ES 2.0 game. When the surface is created it compiles one textured-quad shader,
 * fixes a camera, loads the shared textures and opens the start screen. When the surface size
 * changes it fits an 800x480 logical area into the surface and keeps its aspect ratio. Each frame
 * calls update and then draw, and update treats three index fields (main screen, popup, upper
 * popup) as a state machine: it reads flags set by the screens, by back presses and by ad
 * callbacks, and it creates and destroys screen objects together with their textures. Touch events
 * are routed to the current screen and popup, and getScaledTouchLocation maps them into logical
 * coordinates. The context must be a GameActivity, because ad placement, interstitials and
 * finishing all go through casts to it.
 */
package com.dravatia.whackdown;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;

import com.dravatia.whackdown.data.DataSource;
import com.dravatia.whackdown.data.TextureSource;
import com.dravatia.whackdown.screen.CreditScreen;
import com.dravatia.whackdown.screen.FullScreenAdPopup;
import com.dravatia.whackdown.screen.HelpPopup;
import com.dravatia.whackdown.screen.LevelSelectionScreen;
import com.dravatia.whackdown.screen.LevelTransitionPopup;
import com.dravatia.whackdown.screen.PlayScreen;
import com.dravatia.whackdown.screen.QuitPopup;
import com.dravatia.whackdown.screen.SettingsPopup;
import com.dravatia.whackdown.screen.StartScreen;
import com.dravatia.whackdown.sound.SoundManager;

import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the game with OpenGL ES 2.0, runs the game loop and switches
 * between the main screens and their popups.
 */
public class GL2GameSurfaceRenderer implements GLSurfaceView.Renderer {
    /**
     * Logical size of the game area in game units. Every screen draws in these units, and
     * onSurfaceChanged scales them to the device.
     */
    public static final int GAME_SCREEN_WIDTH = 800;
    public static final int GAME_SCREEN_HEIGHT = 480;
    /**
     * 800 / 480 ≈ 1.667. Surfaces wider than this get side bars, and narrower ones get top and
     * bottom bars.
     */
    public static final float GAME_AREA_RATIO = GAME_SCREEN_WIDTH/(float)GAME_SCREEN_HEIGHT;

    private static final String TAG = "GL2GameSurfaceRenderer";

    private int deviceScreenWidth = GAME_SCREEN_WIDTH;
    private int deviceScreenHeight = GAME_SCREEN_HEIGHT;

    /**
     * Device pixels per game unit. onSurfaceChanged sets it, and getScaledTouchLocation divides by
     * it to turn touches back into game units.
     */
    private float projectionScale = 1.0f;
    private int projectedScreenX = 0;
    private int projectedScreenY = 0;
    private int projectedScreenWidth = GAME_SCREEN_WIDTH;
    private int projectedScreenHeight = GAME_SCREEN_HEIGHT;

    private final static int MAX_FPS = 50;
    private final static int MAX_FRAME_SKIPS = 5;
    /**
     * Integer division gives a 20 ms target frame time. MAX_FRAME_SKIPS caps how many extra
     * render-free updates one slow frame may trigger.
     */
    private final static int FRAME_PERIOD = 1000 / MAX_FPS;

    /**
     * Shader handles filled in by onSurfaceCreated. They are public so that code receiving this
     * renderer in draw(this) can bind its vertex data and uniforms.
     */
    public int iProgId;
    public int iPosition;
    public int iAlpha;
    public int iTexCoords;     // Location of texture coordinates in program.
    public int iTexLoc;     // Location of texture in program.
    public int iVPMatrix;

    public float m_fIdentity[] = new float[16];
    public float m_fViewMatrix[] = new float[16];
    public float m_fProjMatrix[] = new float[16];
    /**
     * Projection times view. onSurfaceChanged computes it, and the shader's u_VPMatrix multiplies
     * each vertex position by it.
     */
    public float m_fVPMatrix[]   = new float[16];

    // Main screens
    private final static int MAIN_START_SCREEN_INDEX        = 0;
    private final static int MAIN_CREDIT_SCREEN_INDEX       = 1;
    private final static int MAIN_LEVEL_SELECTION_SCREEN_INDEX  = 2;
    private final static int MAIN_PLAY_SCREEN_INDEX         = 3;
    private final static int MAIN_LEAVING_SCREEN_INDEX      = 4;
    /**
     * Selects which main screen update, draw and onTouchEvent work with. Only the screen object
     * matching this index is expected to be non-null.
     */
    private int mainScreenIndex = MAIN_START_SCREEN_INDEX;

    // Popup screens
    private final static int POPUP_NO_SCREEN_INDEX          = 0;
    /**
     * The values are only compared for equality, so their order has no meaning. A popup is drawn
     * after the main screen and therefore appears on top of it.
     */
    private final static int POPUP_LEVEL_TRANSITION_INDEX   = 1;
    private final static int POPUP_HELP_INDEX               = 3;
    private final static int POPUP_SETTINGS_INDEX           = 4;

    private final static int POPUP_QUIT_INDEX               = 2;
    private int popupScreenIndex = POPUP_NO_SCREEN_INDEX;

    // Upper Popup screens
    private final static int POPUP_UPPER_NO_SCREEN_INDEX    = 0;
    /**
     * While this is anything other than NO_SCREEN, the back button does not leave the level
     * transition popup and that popup does not show the ad view.
     */
    private final static int POPUP_UPPER_AD_INDEX           = 1;
    private int popupUpperScreenIndex = POPUP_UPPER_NO_SCREEN_INDEX;

    public TextureSource textureSource;

    // Screens
    private StartScreen startScreen;
    private QuitPopup quitPopup;
    private CreditScreen creditScreen;
    private LevelSelectionScreen levelSelectionScreen;
    private PlayScreen playScreen;
    private LevelTransitionPopup levelTransitionPopup;
    private FullScreenAdPopup adPopup;
    private SettingsPopup settingsPopup;
    private HelpPopup helpPopup;

    public Context context;
    public DataSource dataSource;
    public SoundManager soundManager;
    private int levelIndex = 0;

    private boolean isBackButtonPressed = false;
    /**
     * Set when an interstitial is shown at the end of a level. While it is set, back-press and
     * level-end handling on the play screen is skipped and the transition popup is held back.
     */
    boolean showingFullScreenAd = false;
    /**
     * Set by onInterstitialAdClosed outside the render loop and consumed at the start of the next
     * update, which then opens the transition popup.
     */
    boolean isInterstitialAdJustClosed = false;

    /**
     * Starts at construction time, so the first interstitial cannot appear until at least 40
     * seconds after the renderer is created.
     */
    private Long lastTimeOfFullScreenAd = new Date().getTime();

    /**
     * Only non-GL objects are built here. Shaders and textures have to wait for onSurfaceCreated,
     * when a GL context exists.
     */
    public GL2GameSurfaceRenderer(Context context) {
        super();
        this.context = context;
        dataSource = new DataSource(this.context);
        soundManager = new SoundManager(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // With LEQUAL, a later draw at the same depth still passes, so the draw order decides what
        // ends up on top.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE / ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending. It matches the fragment
        // shader, which scales all four color channels by the alpha uniform and so fades colour
        // and coverage together.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        float eyePosX            = 0.0f;
        // The eye sits at y = -480 and z = -5 and looks along +z. The view therefore shifts world
        // y by +480, and world y from -480 to 0 lands in the 0..480 orthographic range.
        float eyePosY            = -GAME_SCREEN_HEIGHT;
        float eyePosZ            = -5;

        // We are looking toward the distance
        float lookPosX            = 0.0f;
        float lookPosY            = -GAME_SCREEN_HEIGHT;
        // Depth along the view direction is z + 5. With the ortho near plane at 1 and far plane at
        // 10, only geometry with z between -4 and 5 is visible.
        float lookPosZ            = 1.0f;

        // Set our up vector. This is where our head would be pointing were we holding the camera.
        float upVecX            = 0.0f;
        float upVecY            = 1.0f;
        float upVecZ            = 0.0f;

        // Set the view matrix. This matrix can be said to represent the camera position.
        // NOTE: In OpenGL 1, a ModelView matrix is used, which is a combination of a model and
        // view matrix. In OpenGL 2, we can keep track of these matrices separately if we choose.
        Matrix.setLookAtM(m_fViewMatrix, 0, eyePosX, eyePosY, eyePosZ, lookPosX, lookPosY, lookPosZ, upVecX, upVecY, upVecZ);

        // Create the shaders, images
        final String vertexShader =
                "attribute vec4 a_position;" +                  // Per-vertex position information we will pass in.
                        "attribute vec2 a_texCoords;" +                 // Per-vertex texture coordinate information we will pass in.
                        "uniform mat4 u_VPMatrix;" +              // This multiplied with the position will give us the final position.
                        "varying vec2 v_texCoords;" +                   // This will be passed into the fragment shader.
                        "void main()" +                                 // The entry point for our vertex shader.
                        "{" +
                        "gl_Position = u_VPMatrix * a_position;" +      // gl_Position is a special variable used to store the final position.
                        // Multiply the vertex by the matrix to get the final point in normalized screen coordinates.
                        // Pass through the texture coordinate.
                        "v_texCoords = a_texCoords;" +
                        "}";

        // The a_alpha uniform multiplies the whole sampled rgba value, which lets one texture be
        // faded without changing its image.
        final String fragmentShader =
                "precision mediump float;" +        // Set the default precision to medium. We don't need as high of a
                        // precision in the fragment shader.
                        "varying vec2 v_texCoords;" +       // This is the texture coordinate passed in from the vertex shader.
                        "uniform sampler2D u_texId;" +    // The input texture.
                        "uniform float a_alpha;" +
                        "void main()" +                     // The entry point for our fragment shader.
                        "{" +
                        "gl_FragColor = texture2D(u_texId, v_texCoords)" +
                        " * a_alpha" +
                        ";" +   // Texture color scaled by the alpha uniform.
                        "}";

        //Set up shaders and store handles to program variables
        iProgId = OpenGLUtils.LoadProgram(vertexShader, fragmentShader);
        // The names must match the shader source strings exactly. A name that does not match
        // returns -1 and is then silently ignored by GL.
        iPosition = GLES20.glGetAttribLocation(iProgId, "a_position");
        iAlpha = GLES20.glGetUniformLocation(iProgId, "a_alpha");
        iTexCoords = GLES20.glGetAttribLocation(iProgId, "a_texCoords");
        iTexLoc = GLES20.glGetUniformLocation(iProgId, "u_texId");
        iVPMatrix = GLES20.glGetUniformLocation(iProgId, "u_VPMatrix");

        // Set our shader program
        GLES20.glUseProgram(iProgId);

        // Enable the attributes we use
        GLES20.glEnableVertexAttribArray(iPosition);
        GLES20.glEnableVertexAttribArray(iTexCoords);

        // Create image source
        textureSource = new TextureSource(context);
        textureSource.loadCommonTextures();

        // Load the first step here
        createStartScreen();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged");

        // Fit the game area into the surface, keeping its aspect ratio
        float surfaceRatio = width / (float)height;
        projectedScreenWidth = width;
        projectedScreenHeight = height;
        if(surfaceRatio >= GAME_AREA_RATIO) {   // left and right
            projectionScale = height / (float)GAME_SCREEN_HEIGHT;
        } else {                                // top and bottom
            projectionScale = width / (float)GAME_SCREEN_WIDTH;
        }

        projectedScreenWidth    = (int)(GAME_SCREEN_WIDTH * projectionScale);
        projectedScreenX        = (int)((width - GAME_SCREEN_WIDTH * projectionScale) / 2f);
        projectedScreenHeight   = (int)(GAME_SCREEN_HEIGHT * projectionScale);
        projectedScreenY        = (int)((height - GAME_SCREEN_HEIGHT * projectionScale) / 2f);
        Log.d(TAG, "projectedScreenX : " + projectedScreenX + ", projectedScreenY : " + projectedScreenY +
                ", projectedScreenWidth : " + projectedScreenWidth + ", projectedScreenHeight : " + projectedScreenHeight);

        // The viewport covers only the letterboxed game area. The bars stay at the clear colour,
        // and getScaledTouchLocation subtracts the same X and Y offsets.
        GLES20.glViewport(projectedScreenX, projectedScreenY, projectedScreenWidth, projectedScreenHeight);
        GLES20.glScissor(projectedScreenX, 0, projectedScreenWidth, projectedScreenHeight);

        // Maps game units 0..800 by 0..480 onto the whole viewport, so screens never need to know
        // the device size.
        Matrix.orthoM(m_fProjMatrix,
                0,
                0.0f,
                GAME_SCREEN_WIDTH,
                0.0f,
                GAME_SCREEN_HEIGHT,
                1.0f,
                10.0f);
        // The product is projection × view, so the view transform is applied to a vertex first.
        // Swapping the operands would give a different matrix.
        Matrix.multiplyMM(m_fVPMatrix, 0, m_fProjMatrix, 0, m_fViewMatrix, 0);
    }

    /**
     * Called by the host rather than by GLSurfaceView. Pausing is skipped while an interstitial is
     * showing, since the ad only appears after the level has finished.
     */
    public void onSurfacePaused() {
        soundManager.stopBackgroundSound();
        if(mainScreenIndex == MAIN_PLAY_SCREEN_INDEX && playScreen != null && !showingFullScreenAd) {
            playScreen.pause();
        }
    }

    public void onSurfaceResume() {
        soundManager.loadAndPlayBackgroundSound(R.raw.background);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // A fixed-step loop: one update and one draw, then either sleep away the rest of the 20 ms
        // period or catch up with extra updates.
        long beginTime = System.currentTimeMillis();
        int framesSkipped = 0; // Number of frames skipped

        update(); // Update the state of the game
        draw(); // Draw the game and render to buffer

        // Sleep for what is left of the frame period. If the frame took too long,
        // catch up by updating without rendering.
        long timeDiff = System.currentTimeMillis() - beginTime;
        // If a frame took 8 ms, sleepTime is 12 and the thread sleeps for 12 ms. If it took 47 ms,
        // sleepTime is -27: one extra update brings it to -7, a second brings it to 13, and the
        // loop stops after two skipped frames.
        int sleepTime = (int) (FRAME_PERIOD - timeDiff);    // ms to sleep

        if (sleepTime > 0) {
            try {
                // Send the thread to sleep for a short period.
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {}
        }

        // These extra updates run the full state machine, so screen switches can happen in them
        // without any frame being drawn in between.
        while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
            update(); // Update without rendering
            sleepTime += FRAME_PERIOD; // Add frame period to check if in next frame
            framesSkipped++;
        }
    }

    /**
     * Each create method loads its textures before constructing the screen, and each destroy
     * method destroys the screen before unloading its textures. The two halves of a pair must be
     * kept in step.
     */
    private void createStartScreen() {
        textureSource.loadStartScreenTextures();
        startScreen = new StartScreen(this);
        ((GameActivity)context).changeAdPosition(Gravity.START | Gravity.BOTTOM);
    }

    private void destroyStartScreen() {
        startScreen.destroy();
        startScreen = null;
        textureSource.unloadStartScreenTextures();
    }

    private void createCreditScreen() {
        textureSource.loadCreditScreenTextures();
        creditScreen = new CreditScreen(this);
        ((GameActivity)context).changeAdPosition(Gravity.END | Gravity.BOTTOM);
    }

    private void destroyCreditScreen() {
        creditScreen.destroy();
        creditScreen = null;
        textureSource.unloadCreditScreenTextures();
    }

    /**
     * Level 0 starts paused behind the help popup, and the help OK button resumes it. Other levels
     * start right away with the ad view hidden.
     */
    private void createPlayScreen() {
        textureSource.loadPlayScreenTextures();
        playScreen = new PlayScreen(this);
        // levelIndex must be a valid index into dataSource.levels, and the level-selection
        // screen's choice sets it before this runs.
        playScreen.loadLevel(dataSource.levels[levelIndex]);
        if(levelIndex == 0) {
            playScreen.pause();
            createHelpPopup();
            popupScreenIndex = POPUP_HELP_INDEX;
        } else {
            ((GameActivity)context).showHideAdView(false);
        }
    }

    private void destroyPlayScreen() {
        playScreen.destroy();
        playScreen = null;
        textureSource.unloadPlayScreenTextures();
    }

    private void createLevelSelectionScreen() {
        textureSource.loadLevelScreenTextures();
        levelSelectionScreen = new LevelSelectionScreen(this, dataSource.levels);
        ((GameActivity)context).changeAdPosition(Gravity.END | Gravity.BOTTOM);
    }

    private void destroyLevelSelectionScreen() {
        levelSelectionScreen.destroy();
        levelSelectionScreen = null;
        textureSource.unloadLevelScreenTextures();
    }

    /**
     * The popup type comes from the play screen's state. Level status 2 gives type 3 (paused).
     * Otherwise finish status 2 gives type 1 (completed) with the earned stars, and anything else
     * gives type 2 (failed). update reads the type back through getType.
     */
    private void createLevelTransitionPopup() {
        textureSource.loadLevelTransitionPopupTextures();
        if(playScreen.getLevelStatus() == 2)
        {
            // Paused level
            levelTransitionPopup = new LevelTransitionPopup(this, 3, levelIndex, 0);
        }
        else if(playScreen.getLevelFinishStatus() == 2) {
            // Level completed
            levelTransitionPopup = new LevelTransitionPopup(this, 1, levelIndex, playScreen.successStar);
            soundManager.playSound(soundManager.levelCompletedID, false, 1.0f);
        } else {
            // Level failed
            levelTransitionPopup = new LevelTransitionPopup(this, 2, levelIndex, 0);
            soundManager.playSound(soundManager.levelFailedID, false, 1.0f);
        }

        ((GameActivity) context).changeAdPosition(Gravity.TOP | Gravity.CENTER);
        // The ad view is shown only when no upper popup is open.
        if(popupUpperScreenIndex == POPUP_UPPER_NO_SCREEN_INDEX)
            ((GameActivity)context).showHideAdView(true);
    }

    private void destroyLevelTransitionPopup() {
        levelTransitionPopup.destroy();
        levelTransitionPopup = null;
        textureSource.unloadLevelTransitionPopupTextures();
    }

    private void createQuitPopup() {
        textureSource.loadQuitPopupTextures();
        quitPopup = new QuitPopup(this);
        ((GameActivity) context).changeAdPosition(Gravity.TOP | Gravity.CENTER);
    }

    private void destroyQuitPopup() {
        quitPopup.destroy();
        quitPopup = null;
        textureSource.unloadQuitPopupTextures();
        ((GameActivity) context).changeAdPosition(Gravity.START | Gravity.BOTTOM);
    }

    private void createSettingsPopup() {
        textureSource.loadSettingsPopupTextures();
        settingsPopup = new SettingsPopup(this);
        ((GameActivity) context).changeAdPosition(Gravity.TOP | Gravity.CENTER);
    }

    private void destroySettingsPopup() {
        settingsPopup.destroy();
        settingsPopup = null;
        textureSource.unloadSettingsPopupTextures();
    }

    private void createHelpPopup() {
        textureSource.loadHelpPopupTextures();
        helpPopup = new HelpPopup(this);
        ((GameActivity)context).changeAdPosition(Gravity.TOP | Gravity.CENTER);
    }

    /**
     * Hiding the ad view here fits the only caller, which returns straight to active play.
     */
    private void destroyHelpPopup() {
        helpPopup.destroy();
        helpPopup = null;
        textureSource.unloadHelpPopupTextures();
        ((GameActivity)context).showHideAdView(false);
    }

    /**
     * Destroys only the play screen. The caller must still destroy the level transition popup and
     * reset popupScreenIndex.
     */
    private void onLevelButtonSelection() {
        destroyPlayScreen();
        createLevelSelectionScreen();
        mainScreenIndex = MAIN_LEVEL_SELECTION_SCREEN_INDEX;
    }

    /**
     * Finishing the activity ends the game, and the caller returns from update at once so no other
     * state is touched.
     */
    private void exitGame() {
        soundManager.stopBackgroundSound();
        ((GameActivity)context).finish();
    }

    /**
     * The main-screen step runs first and may set popupScreenIndex. The popup step in the same
     * call then creates or handles that popup. The back flag is cleared at the end, so a press
     * that nothing handled in this tick is dropped.
     */
    private void update() {
        // After an interstitial closes, the code moves to the transition popup. It is still null
        // at that point, so the popup switch below creates it in this same tick.
        if(isInterstitialAdJustClosed) {
            isInterstitialAdJustClosed = false;
            showingFullScreenAd = false;
            popupScreenIndex = POPUP_LEVEL_TRANSITION_INDEX;
        }

        switch(mainScreenIndex) {

            case MAIN_START_SCREEN_INDEX:
                startScreen.update();

                // Handle the back button from quit popup
                if(startScreen.enabled && isBackButtonPressed) {
                    isBackButtonPressed = false;
                    startScreen.enabled = false;
                    createQuitPopup();
                    popupScreenIndex = POPUP_QUIT_INDEX;
                }

                // The level-selection screen is created and the index switched before the start
                // screen is destroyed, so the index always has a live screen.
                if(startScreen.isPlayButtonPressed) {
                    createLevelSelectionScreen();
                    mainScreenIndex = MAIN_LEVEL_SELECTION_SCREEN_INDEX;
                    destroyStartScreen();
                } else if(startScreen.isSettingsButtonPressed) {
                    startScreen.enabled = false;
                    createSettingsPopup();
                    popupScreenIndex = POPUP_SETTINGS_INDEX;
                }
                break;
            case MAIN_CREDIT_SCREEN_INDEX:
                creditScreen.update();

                if(isBackButtonPressed || creditScreen.isBackButtonPressed) {
                    createStartScreen();
                    mainScreenIndex = MAIN_START_SCREEN_INDEX;
                    destroyCreditScreen();
                }
                break;
            case MAIN_LEVEL_SELECTION_SCREEN_INDEX:
                levelSelectionScreen.update();

                // The return skips the popup switch and the final reset, which is why the flag is
                // cleared first.
                if(isBackButtonPressed || levelSelectionScreen.isBackButtonPressed) {
                    isBackButtonPressed = false;
                    createStartScreen();
                    mainScreenIndex = MAIN_START_SCREEN_INDEX;
                    destroyLevelSelectionScreen();
                    return;
                } else {
                    // -1 means no level has been picked yet. Once a level is picked, the selection
                    // screen is torn down and the play screen built in the same tick.
                    if(levelSelectionScreen.getSelectedLevelIndex() > -1) {
                        levelIndex = levelSelectionScreen.getSelectedLevelIndex();
                        destroyLevelSelectionScreen();
                        createPlayScreen();
                        mainScreenIndex = MAIN_PLAY_SCREEN_INDEX;
                    }
                }
                break;
            case MAIN_PLAY_SCREEN_INDEX:
                playScreen.update();

                if(!showingFullScreenAd) {
                    // Back during play opens the transition popup only when no popup is already
                    // showing. createLevelTransitionPopup then picks the popup type from the level
                    // status.
                    if (isBackButtonPressed && popupScreenIndex == POPUP_NO_SCREEN_INDEX) {
                        playScreen.pause();
                        popupScreenIndex = POPUP_LEVEL_TRANSITION_INDEX;
                        isBackButtonPressed = false;
                    }

                    // Level status 3: level finished, 2: paused
                    if (popupScreenIndex == POPUP_NO_SCREEN_INDEX && (playScreen.getLevelStatus() == 3 || playScreen.getLevelStatus() == 2)) {
                        if (playScreen.getLevelStatus() == 3) {
                            // The ad decision comes first, but stars and unlocks are saved whether
                            // or not an ad is shown.
                            if (canShowFullScreenAd()) {
                                showFullScreenAd();
                                showingFullScreenAd = true;
                            }

                            if (playScreen.getLevelFinishStatus() == 2) {
                                dataSource.saveLevelStar(levelIndex, playScreen.successStar);
                                // Unlocks the next level only when one exists. With 10 levels,
                                // finishing index 9 saves the stars and unlocks nothing.
                                if (levelIndex < dataSource.levels.length - 1)
                                    dataSource.saveLastOpenLevelIndex(levelIndex + 1);
                            }
                        }

                        // When an ad was shown, the popup waits until onInterstitialAdClosed sets
                        // isInterstitialAdJustClosed.
                        if (!showingFullScreenAd)
                            popupScreenIndex = POPUP_LEVEL_TRANSITION_INDEX;
                    }
                }
                break;
        }

        switch(popupScreenIndex) {
            case POPUP_LEVEL_TRANSITION_INDEX:
                if(levelTransitionPopup == null) // Popup not created yet, e.g. after an interstitial ad was closed
                    createLevelTransitionPopup();
                // Back leaves the popup for level selection, but not while an upper popup is open.
                if(isBackButtonPressed && (popupUpperScreenIndex == POPUP_UPPER_NO_SCREEN_INDEX)) {
                    onLevelButtonSelection();
                    isBackButtonPressed = false;
                    destroyLevelTransitionPopup();
                    popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                } else {
                    levelTransitionPopup.update();
                    switch (levelTransitionPopup.getType()) {
                        // On a completed level, Next advances levelIndex only if another level
                        // exists. For example, on the last level of 10 (index 9), Next reloads
                        // index 9.
                        case 1: // Level completed
                            if (levelTransitionPopup.isLevelButtonClicked) {
                                onLevelButtonSelection();
                                popupScreenIndex = POPUP_NO_SCREEN_INDEX;

                            } else if (levelTransitionPopup.isRestartButtonClicked) {
                                // Restart reuses the same PlayScreen object, so reset plus
                                // loadLevel replaces the level without reloading the play-screen
                                // textures.
                                playScreen.reset();
                                playScreen.loadLevel(dataSource.levels[levelIndex]);
                                popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                                ((GameActivity)context).showHideAdView(false);
                            } else if (levelTransitionPopup.isNextButtonClicked) {
                                playScreen.reset();
                                if (levelIndex < dataSource.levels.length - 1)
                                    levelIndex++;
                                playScreen.loadLevel(dataSource.levels[levelIndex]);
                                popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                                ((GameActivity)context).showHideAdView(false);
                            }
                            break;
                        case 2: // Level failed
                            if (levelTransitionPopup.isLevelButtonClicked) {
                                onLevelButtonSelection();
                                popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                            } else if (levelTransitionPopup.isRestartButtonClicked) {
                                playScreen.reset();
                                playScreen.loadLevel(dataSource.levels[levelIndex]);
                                popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                                ((GameActivity)context).showHideAdView(false);
                            }
                            break;
                        case 3: // Level paused
                            if (levelTransitionPopup.isLevelButtonClicked) {
                                onLevelButtonSelection();
                                popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                            }
                            if (levelTransitionPopup.isRestartButtonClicked) {
                                playScreen.reset();
                                playScreen.loadLevel(dataSource.levels[levelIndex]);
                                ((GameActivity)context).showHideAdView(false);
                                popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                            } else if (levelTransitionPopup.isPlayButtonClicked) {
                                playScreen.resume();
                                popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                                ((GameActivity)context).showHideAdView(false);
                            } else if (levelTransitionPopup.isHelpButtonClicked) {
                                // The transition popup is destroyed below because the help flag is
                                // in that list. When help is dismissed with OK, play resumes
                                // directly.
                                createHelpPopup();
                                popupScreenIndex = POPUP_HELP_INDEX;
                            }
                            break;
                        default:
                            break;
                    }
                    // Any handled button destroys the popup and leaves it null, so the next time
                    // this popup index is entered it is created again with a fresh type.
                    if (levelTransitionPopup.isLevelButtonClicked || levelTransitionPopup.isRestartButtonClicked || levelTransitionPopup.isNextButtonClicked || levelTransitionPopup.isPlayButtonClicked || levelTransitionPopup.isHelpButtonClicked)
                        destroyLevelTransitionPopup();

                }
                break;
            case POPUP_QUIT_INDEX:
                quitPopup.update();

                // Back or Yes exits. The return skips the rest of update, because the activity is
                // finishing.
                if(isBackButtonPressed || quitPopup.isYesButtonPressed) {
                    exitGame();
                    return;
                } else if(quitPopup.isNoButtonPressed) {
                    popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                    destroyQuitPopup();
                    // Re-enabling the start screen lets its buttons and back handling work again.
                    startScreen.enabled = true;
                }
                break;
            case POPUP_HELP_INDEX:
                helpPopup.update();

                // Help is only opened from createPlayScreen or from the paused popup, and both
                // times a play screen exists to resume.
                if(helpPopup.isOkButtonPressed) {
                    popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                    destroyHelpPopup();
                    playScreen.resume();
                }
                break;
            case POPUP_SETTINGS_INDEX:
                settingsPopup.update();

                // About replaces the start screen with the credit screen. The credit screen's back
                // action later builds a fresh start screen.
                if(settingsPopup.isAboutButtonClicked) {
                    destroySettingsPopup();
                    popupScreenIndex = POPUP_NO_SCREEN_INDEX;

                    createCreditScreen();
                    mainScreenIndex = MAIN_CREDIT_SCREEN_INDEX;
                    destroyStartScreen();

                } else if(isBackButtonPressed || settingsPopup.isCloseButtonClicked) {
                    isBackButtonPressed = false;
                    settingsPopup.enabled = false;
                    destroySettingsPopup();
                    popupScreenIndex = POPUP_NO_SCREEN_INDEX;
                    startScreen.enabled = true;
                    ((GameActivity) context).changeAdPosition(Gravity.START | Gravity.BOTTOM);
                }
                break;
        }

        // Clears any back press not used in this tick, so it cannot act on a screen opened later.
        isBackButtonPressed = false;
    }

    /**
     * The main screen is drawn first and the popup second. With the LEQUAL depth test, the popup
     * covers the screen wherever they overlap.
     */
    private void draw() {
        // Clear the screen.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Draw screen
        switch(mainScreenIndex) {
            case MAIN_START_SCREEN_INDEX:
                startScreen.draw(this);
                break;
            case MAIN_CREDIT_SCREEN_INDEX:
                creditScreen.draw(this);
                break;
            case MAIN_LEVEL_SELECTION_SCREEN_INDEX:
                levelSelectionScreen.draw(this);
                break;
            case MAIN_PLAY_SCREEN_INDEX:
                playScreen.draw(this);
                break;
        }

        switch(popupScreenIndex) {
            case POPUP_LEVEL_TRANSITION_INDEX:
                // Guards frames in which the popup index is set but the popup object has not been
                // built.
                if(levelTransitionPopup != null)
                    levelTransitionPopup.draw(this);
                break;
            case POPUP_QUIT_INDEX:
                quitPopup.draw(this);
                break;
            case POPUP_HELP_INDEX:
                helpPopup.draw(this);
                break;
            case POPUP_SETTINGS_INDEX:
                settingsPopup.draw(this);
                break;
        }
    }

    /**
     * Routes a touch to the current main screen, then the popup, then the upper popup. The null
     * checks cover moments when a screen has been destroyed but an index still points to it.
     */
    public void onTouchEvent(MotionEvent e) {
        switch(mainScreenIndex) {
            case MAIN_START_SCREEN_INDEX:
                if(startScreen != null)
                    startScreen.onTouchEvent(e);
                break;
            case MAIN_CREDIT_SCREEN_INDEX:
                if(creditScreen != null)
                    creditScreen.onTouchEvent(e);
                break;
            case MAIN_LEVEL_SELECTION_SCREEN_INDEX:
                if(levelSelectionScreen != null)
                    levelSelectionScreen.onTouchEvent(e);
                break;
            case MAIN_PLAY_SCREEN_INDEX:
                // Touches reach the play screen only while its level status is 1, so taps are
                // ignored during paused and finished states.
                if(playScreen != null && playScreen.getLevelStatus() == 1)
                    playScreen.onTouchEvent(e);
                break;
        }

        switch(popupScreenIndex) {
            case POPUP_LEVEL_TRANSITION_INDEX:
                if(levelTransitionPopup != null)
                    levelTransitionPopup.onTouchEvent(e);
            case POPUP_QUIT_INDEX:
                if(quitPopup != null)
                    quitPopup.onTouchEvent(e);
                break;
            case POPUP_HELP_INDEX:
                if(helpPopup != null)
                    helpPopup.onTouchEvent(e);
                break;
            case POPUP_SETTINGS_INDEX:
                if(settingsPopup != null)
                    settingsPopup.onTouchEvent(e);
                break;
        }

        switch(popupUpperScreenIndex) {
            case POPUP_UPPER_AD_INDEX:
                adPopup.onTouchEvent(e);
                break;
        }
    }

    /**
     * Example: with scale 2.25 and X = 60, Y = 0, a touch at (960, 540) maps to ((960-60)/2.25,
     * 540/2.25) = (400, 240), the centre of the game area. Y is not flipped, so it grows downward.
     */
    public PointF getScaledTouchLocation(float x,float y)
    {
        // Map device coordinates into game area coordinates
        float xFinal = (x - projectedScreenX) / projectionScale;
        float yFinal = (y - projectedScreenY) / projectionScale;

        return new PointF(xFinal, yFinal);
    }

    /**
     * Only records the press. The next update acts on it, or drops it, according to the current
     * screens.
     */
    public void onBackPressed() {
        isBackButtonPressed = true;
    }

    public void onInterstitialAdClosed() {
        Log.d(TAG, "onInterstitialAdClosed");
        isInterstitialAdJustClosed = true;
    }
    /**
     * An ad is allowed only when one is loaded and more than 40000 ms (40 s) have passed since the
     * last one. If none is loaded, a load is started and false is returned, so that level end
     * shows no ad.
     */
    private boolean canShowFullScreenAd() {
        Long time = new Date().getTime();
        boolean showAd = false;

        if(((GameActivity)context).isInterstitialAdLoaded()) {
            if (time - lastTimeOfFullScreenAd > 40000 )
            {
                showAd = true;
            }
        } else {
            ((GameActivity)context).triggerInterstitialAdLoad();
        }

        return showAd;
    }

    private void showFullScreenAd() {
        Log.d(TAG, "showFullScreenAd");
        // The time is recorded before the interstitial is requested, so the 40-second gap starts
        // when the ad is requested.
        lastTimeOfFullScreenAd = new Date().getTime();

        ((GameActivity)context).showInterstitial();
    }
}
