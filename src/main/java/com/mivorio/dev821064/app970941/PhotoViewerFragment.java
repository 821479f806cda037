/*
 * Builds one pager page from an argument bundle that newInstance fills with the asset path, title,
 * caption, caption visibility and resolved colours. onCreateView reads the bundle back, loads the
 * asset through Glide and registers the photo for the hosting activity's context menu.
 * setCaptionsVisible writes the flag into the same bundle before touching any view, so the bundle
 * stays the source the next onCreateView builds from. It then either switches visibility at once
 * or fades the caption block and records the fade on the parent PhotoViewPager.
 */
package com.mivorio.dev821064.app970941;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo screen: the photo from the assets, with its title and caption below.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * newInstance writes these keys and onCreateView and setCaptionsVisible read them, so a rename
     * must cover all three.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";
    private static final String CAPTION_SETTINGS = "captionSettings";

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, CaptionSettings captionSettings) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        args.putSerializable(CAPTION_SETTINGS, captionSettings);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);

        ImageView photo = view.findViewById(R.id.photo);
        // The android_asset file prefix makes the path resolve inside the app's bundled assets.
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ASSET_PATH))).into(photo);
        // The screen builds the context menu that a long press on the photo opens.
        getActivity().registerForContextMenu(photo);

        // The arguments must come from newInstance, because the colour reads below need this
        // object.
        CaptionSettings settings = (CaptionSettings) args.getSerializable(CAPTION_SETTINGS);
        TextView title = view.findViewById(R.id.title);
        TextView caption = view.findViewById(R.id.caption);
        title.setText(args.getString(TITLE));
        title.setTextColor(settings.textColor);
        caption.setText(args.getString(CAPTION));
        caption.setTextColor(settings.textColor);
        View captions = view.findViewById(R.id.captions);
        captions.setBackgroundColor(settings.backgroundColor);
        captions.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * The flag is kept in the arguments, so a page restored later shows the last state.
     */
    public void setCaptionsVisible(final boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        View view = getView();
        // Before onCreateView, or after the view is gone, there is nothing to change; the stored
        // flag applies when the view is next built.
        if (view == null) {
            return;
        }

        final View captions = view.findViewById(R.id.captions);
        if (!animate) {
            // Alpha is reset in case an earlier fade left the block partly transparent.
            captions.setAlpha(1f);
            captions.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }

        captions.setVisibility(View.VISIBLE);
        // With a single target value the fade starts from the current alpha, so a fade that
        // interrupts another continues from where it stopped.
        ObjectAnimator fade = ObjectAnimator.ofFloat(captions, View.ALPHA, visible ? 1f : 0f);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending at alpha 1 with the final visibility leaves a hidden block GONE at full
                // opacity, ready for a later instant show.
                captions.setAlpha(1f);
                captions.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
        // Only a view hosted directly by the pager records its fade; elsewhere the fade still
        // runs.
        if (view.getParent() instanceof PhotoViewPager) {
            ((PhotoViewPager) view.getParent()).pendingAnimation = fade;
        }
        fade.start();
    }
}
