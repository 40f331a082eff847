/*
 * Shows the image editor's row of tool buttons and turns taps on them into mode switches on the
 * hosting EditImageActivity. onCreateView finds the six buttons and onActivityCreated wires them
 * to onClick. onClick reads the current mode from the shared SaveMode singleton and maps the
 * tapped view to its mode, turning that mode off if it is already active. It then updates the
 * selected highlight and either returns to the main screen or leaves the old handler and enters
 * the new one through the activity's editModeManager. The fragment must be created with
 * newInstance, which sets the parent activity and resets the shared mode to NONE.
 */
package imageedit.menu;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.coper.CropImage;
import com.elnoren.imageeditlibrary.coper.CropImageView;
import com.elnoren.imageeditlibrary.editimage.AddTextEditActivity;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.PaletteEditActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode.EditMode;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import app.common.image.edit.mode.EditModeHandler;

import java.io.File;

@NBSInstrumented
public class MainMenuFragment extends Fragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    public View paintButton;
    public View stickersButton;
    public View cropButton;
    /**
     * The hosting activity. onClick and the editor openers read its filePath, mainImage,
     * mainBitmap and editModeManager, and only newInstance assigns it.
     */
    public EditImageActivity parent;
    public View textButton;
    public View rootView;
    public View mosaicButton;
    /**
     * Optional listener, told after a switch into any mode other than NONE and never when a tap
     * turns the active mode off.
     */
    public MenuCallback listener;
    public View paletteButton;

    public static MainMenuFragment newInstance(EditImageActivity parent) {
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.parent = parent;
        // Resets the process-wide mode so a new menu starts with nothing active. Otherwise a mode
        // left over from an earlier screen would make the first tap on that mode's button turn it
        // off.
        SaveMode.getInstance().setEditMode(SaveMode.EditMode.NONE);
        return fragment;
    }

    /**
     * The reverse of modeForView. It returns null for NONE or any unlisted mode, so callers must
     * only pass modes that own a button.
     */
    private View buttonForMode(EditMode mode) {
        View clickButton = null;
        switch (mode) {
            case STICKERS:
                clickButton = stickersButton;
                break;
            case TEXT:
                clickButton = textButton;
                break;
            case MOSAIC:
                clickButton = mosaicButton;
                break;
            case PALETTE:
                clickButton = paletteButton;
                break;
            case PAINT:
                clickButton = paintButton;
                break;
            case CROP:
                clickButton = cropButton;
                break;
            default:
        }
        return clickButton;
    }

    /**
     * Compares the view by identity against the stored button references. Any other view maps to
     * NONE, which onClick treats like turning the mode off.
     */
    private EditMode modeForView(View view) {
        EditMode mode = EditMode.NONE;
        if (view == stickersButton) {
            mode = EditMode.STICKERS;
        } else if (view == textButton) {
            mode = EditMode.TEXT;
        } else if (view == paletteButton) {
            mode = EditMode.PALETTE;
        } else if (view == cropButton) {
            mode = EditMode.CROP;
        } else if (view == paintButton) {
            mode = EditMode.PAINT;
        } else if (view == mosaicButton) {
            mode = EditMode.MOSAIC;
        }
        return mode;
    }

    private void applyEditMode(EditMode mode) {
        parent.changeMode(mode);
    }

    /**
     * Passes the current image file and an output folder under external storage to the palette
     * screen as Parcelable Uris, under the keys inputUrl and outputUrl.
     */
    private void openPaletteEditor() {
        Uri inPutUri = Uri.fromFile(new File(parent.filePath));
        Uri outPutUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/testCrop/"));
        Bundle bundle = new Bundle();
        bundle.putParcelable("inputUrl", inPutUri);
        bundle.putParcelable("outputUrl", outPutUri);
        PaletteEditActivity.start(parent, bundle);
    }

    /**
     * Starts the crop screen on the current image file with a white border and white guidelines,
     * and writes the result to the same external folder the palette editor gets.
     */
    private void openCropEditor() {
        Uri inPutUri = Uri.fromFile(new File(parent.filePath));
        Uri outPutUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/testCrop/"));
        CropImage.builder(inPutUri).setGuidelines(CropImageView.Guidelines.ON).setBorderLineColor(Color.WHITE).setGuidelinesColor(Color.WHITE)
                .setBorderCornerOffset(-5.0f).setBorderCornerLength(10.0f).setBorderCornerThickness(0.0f)
                .setOutputUri(outPutUri).start(parent);
    }

    /**
     * Simulates a tap, so it toggles like a real one: if paint is already active, this turns paint
     * off. The null check covers calls made before onCreateView has found the button.
     */
    public void clickPaintButton() {
        if (paintButton != null) {
            onClick(paintButton);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having run first. If the layout lacked one of the ids,
        // findViewById would have returned null and this call would throw.
        stickersButton.setOnClickListener(this);
        paletteButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        EditMode mode = SaveMode.getInstance().getEditMode();
        EditMode targetMode = modeForView(view);
        // clicking the button of the active mode switches it off
        if (mode == targetMode) {
            targetMode = EditMode.NONE;
        }
        // Only these four modes keep a selected highlight, and the stickers and text buttons are
        // never marked. The check also keeps buttonForMode from being asked for NONE. For example,
        // with PAINT active and CROP tapped, the paint button is cleared and the crop button is
        // selected.
        if (mode == EditMode.PAINT || mode == EditMode.MOSAIC || mode == EditMode.PALETTE || mode == EditMode.CROP) {
            buttonForMode(mode).setSelected(false);
        }
        if (targetMode == EditMode.PAINT || targetMode == EditMode.MOSAIC || targetMode == EditMode.PALETTE || targetMode == EditMode.CROP) {
            buttonForMode(targetMode).setSelected(true);
        }
        // The activity hears of the new mode before the NONE branch, so it learns of a switch-off
        // too. Tapping PAINT while PAINT is active arrives here with NONE and then goes back to
        // the main screen.
        applyEditMode(targetMode);
        if (targetMode == EditMode.NONE) {
            parent.backToMain();
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (listener != null) {
            listener.onMenuChanged();
        }
        // The old handler is left before SaveMode and the current mode change, so its leaveMode
        // runs while it is still the current handler.
        EditModeHandler currentHandler = this.parent.editModeManager.getCurrentHandler();
        if (currentHandler != null) {
            currentHandler.leaveMode();
        }
        SaveMode.getInstance().setEditMode(targetMode);
        // Puts the main bitmap back on screen, so anything the previous mode drew on the preview
        // is not carried into the new mode.
        this.parent.mainImage.setImageBitmap(this.parent.mainBitmap);
        // Text mode opens a separate screen and only records its handler as current. Unlike the
        // other modes, it does not call setCurrentMode or enterMode here.
        if (targetMode == EditMode.TEXT) {
            AddTextEditActivity.start(parent, 65280);
            parent.editModeManager.setCurrentHandler(parent.editModeManager.getHandler(targetMode));
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // enterMode is then called on whatever handler setCurrentMode leaves as current.
        this.parent.editModeManager.setCurrentMode(targetMode);
        this.parent.editModeManager.getCurrentHandler().enterMode();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls here and in the lifecycle methods below wrap the superclass call on
        // both sides.
        NBSTraceEngine.startTracingInFragment(MainMenuFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainMenuFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment", container);
        // Inflated without a parent, so layout parameters on the layout's root are not applied.
        // The button lookups below must finish before onActivityCreated uses them.
        this.rootView = inflater.inflate(R.layout.image_edit_fragment_edit_image_main_menu, null);
        this.stickersButton = this.rootView.findViewById(R.id.btn_stickers);
        this.cropButton = this.rootView.findViewById(R.id.btn_crop);
        this.paletteButton = this.rootView.findViewById(R.id.btn_Palette);
        this.textButton = this.rootView.findViewById(R.id.btn_text);
        this.paintButton = this.rootView.findViewById(R.id.btn_paint);
        this.mosaicButton = this.rootView.findViewById(R.id.btn_mosaic);
        View view = this.rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
        return view;
    }

    /**
     * Replaces any earlier listener. Passing null stops the notifications, since onClick checks
     * for null.
     */
    public void setListener(MenuCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainMenuFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainMenuFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainMenuFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Fired from onClick after a switch into a real mode, before the old handler is left.
     */
    public interface MenuCallback {
        void onMenuChanged();
    }
}
