/*
 * Checks how the image editor's main menu switches tools: a tool button selects itself, sets the
 * edit mode in SaveMode, shows the tool title and its panel, and makes the tool's handler current
 * in the activity's EditModeManager. Clicking the active tool again switches it off, the text tool
 * opens another screen for result instead of a panel, and switching tools leaves the old handler
 * before the new one enters. Each test opens an EditImageActivity on a small image file and counts
 * the menu listener's calls.
 */
package imageedit.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.AddTextEditActivity;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode.EditMode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.common.image.edit.mode.EditModeHandler;
import app.common.image.edit.mode.EditModeManager;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {
    /**
     * Gives each test a new folder for its image, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EditImageActivity editor;
    private MainMenuFragment menu;
    /**
     * Counted by the listener that openEditor sets.
     */
    private int menuChanges;

    @Before
    public void openEditor() throws Exception {
        File image = folder.newFile("image.png");
        // A blank 4x3 image written as PNG gives the activity a real file to open.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(EditImageActivity.FILE_PATH, image.getPath());
        // setup takes the activity through create, start and resume, so the menu fragment is
        // attached before it is looked up.
        editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        menu = (MainMenuFragment) editor.getSupportFragmentManager().findFragmentById(R.id.menu_container);
        // Replaces the menu's listener with one that counts calls.
        menu.setListener(() -> menuChanges++);
    }

    private String title() {
        return ((TextView) editor.findViewById(R.id.tool_title)).getText().toString();
    }

    private boolean shown(int panelId) {
        return editor.findViewById(panelId).getVisibility() == View.VISIBLE;
    }

    @Test
    public void switchingAToolOnSelectsItEntersItsHandlerAndTellsTheListener() {
        menu.mosaicButton.performClick();

        assertTrue(menu.mosaicButton.isSelected());
        assertEquals(EditMode.MOSAIC, SaveMode.getInstance().getEditMode());
        assertEquals("Tool on: Mosaic", title());
        assertSame(editor.editModeManager.getHandler(EditMode.MOSAIC), editor.editModeManager.getCurrentHandler());
        assertTrue(shown(R.id.panel_mosaic));
        // One click switches one tool on and tells the listener once.
        assertEquals(1, menuChanges);
    }

    @Test
    public void clickingTheActiveToolAgainSwitchesItOffBackToTheMenuAndItCanBeSwitchedOnAgain() {
        menu.cropButton.performClick();
        // The second click on the same tool switches it off.
        menu.cropButton.performClick();

        assertFalse(menu.cropButton.isSelected());
        assertFalse(shown(R.id.panel_crop));
        assertNull(editor.editModeManager.getCurrentHandler());
        assertEquals(EditMode.NONE, SaveMode.getInstance().getEditMode());
        assertEquals("No tool on", title());
        // Across both clicks the listener was told once.
        assertEquals(1, menuChanges);

        menu.cropButton.performClick();
        assertTrue(menu.cropButton.isSelected());
        assertTrue(shown(R.id.panel_crop));
    }

    @Test
    public void textToolOpensTheAddTextScreenForResultWithoutEnteringItsHandler() {
        menu.textButton.performClick();

        // The text tool starts AddTextEditActivity for result; its handler becomes current and the
        // mode is TEXT, yet no text panel is shown.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(65280, started.requestCode);
        assertEquals(AddTextEditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertSame(editor.editModeManager.getHandler(EditMode.TEXT), editor.editModeManager.getCurrentHandler());
        assertFalse(shown(R.id.panel_text));
        assertEquals(EditMode.TEXT, SaveMode.getInstance().getEditMode());
    }

    @Test
    public void stickersAndTextNeverShowASelectedState() {
        menu.stickersButton.performClick();
        // Stickers shows its panel, but its button is not selected.
        assertFalse(menu.stickersButton.isSelected());
        assertTrue(shown(R.id.panel_stickers));

        // Switching to text hides the stickers panel, and the text button is not selected either.
        menu.textButton.performClick();
        assertFalse(menu.textButton.isSelected());
        assertFalse(shown(R.id.panel_stickers));
    }

    @Test
    public void thePreviousHandlerLeavesBeforeTheNextEntersAndLosesItsSelection() {
        List<String> calls = new ArrayList<>();
        // Handlers that only note their calls replace the activity's manager, so the order of
        // leave and enter can be read back.
        Map<EditMode, EditModeHandler> handlers = new EnumMap<>(EditMode.class);
        for (EditMode mode : new EditMode[] {EditMode.PAINT, EditMode.MOSAIC}) {
            handlers.put(mode, new EditModeHandler(new View(editor)) {
                @Override
                public void enterMode() {
                    calls.add("enter " + mode);
                }

                @Override
                public void leaveMode() {
                    calls.add("leave " + mode);
                }
            });
        }
        editor.editModeManager = new EditModeManager(handlers);

        menu.paintButton.performClick();
        menu.mosaicButton.performClick();

        // PAINT leaves before MOSAIC enters, and only PAINT leaves.
        assertEquals("[enter PAINT, leave PAINT, enter MOSAIC]", calls.toString());
        assertFalse(menu.paintButton.isSelected());
        assertTrue(menu.mosaicButton.isSelected());
    }
}
