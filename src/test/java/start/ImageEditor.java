/*
 * Opens EditImageActivity on the image path given as the first Launch argument. It prints the
 * file, the bitmap size (or that the image could not be read), the tool title, and the labels of
 * the menu fragment's buttons. Each later argument names a button whose id is btn_ followed by
 * that argument, looked up by name at runtime. Each such button is clicked in turn, and the title
 * is printed after every click.
 */
package start;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the image editor on an image file and prints which tool is on:
 * {@code -Dstart="ImageEditor IMAGE [TOOL...]"}; each TOOL (stickers, crop, Palette, text, paint, mosaic)
 * is a click on that menu button.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditor {

    @Test
    public void run() {
        // At least one argument is needed: the image path.
        String[] args = Launch.args();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(EditImageActivity.FILE_PATH, args[0]);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        TextView title = editor.findViewById(R.id.tool_title);
        System.out.println("Editor on " + editor.filePath + (editor.mainBitmap == null ? " (not readable)"
                : " (" + editor.mainBitmap.getWidth() + "x" + editor.mainBitmap.getHeight() + ")") + ": " + title.getText());
        // Each child of the menu fragment's root view is read as a TextView.
        ViewGroup menu = (ViewGroup) editor.getSupportFragmentManager().findFragmentById(R.id.menu_container).getView();
        StringBuilder words = new StringBuilder("Menu:");
        for (int i = 0; i < menu.getChildCount(); i++) {
            words.append(' ').append(((TextView) menu.getChildAt(i)).getText());
        }
        System.out.println(words);
        for (int i = 1; i < args.length; i++) {
            // The id is resolved by name, so any button following the btn_ naming pattern can be
            // named on the command line.
            View button = editor.findViewById(editor.getResources().getIdentifier("btn_" + args[i], "id", editor.getPackageName()));
            button.performClick();
            System.out.println("Clicked " + args[i] + ": " + title.getText());
        }
    }
}
