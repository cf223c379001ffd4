/*
 * Plays one video document, taken from the arguments under Doc's canonical class name, through a
 * VideoPlayer that calls back into this fragment. While it is shown, the header is hidden and the
 * sliding menu is disabled, and onDestroy restores both. The add-to callback opens the category
 * chooser for the video. The delete callback navigates back with a bundle carrying the attachment
 * id and a delete flag, which VideosFragment.onUpdate reads.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovo.R;
import com.drarovo.data.model.Doc;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.ui.VideoPlayer;

public class VideoPlayerFragment extends BaseFragment implements VideoPlayer.VideoPlayerInterface {

    private static final String TAG = VideoPlayerFragment.class.getSimpleName();
    private VideoPlayer videPlayer;
    private Doc videoDoc;
    public static final String ATTACHMENT_ID = "videoId";
    /**
     * Its value matches the key VideosFragment.onUpdate checks.
     */
    private static final String NEED_TO_DELETE = "toDeleteVideo";

    public VideoPlayerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentNavigator.setHeaderMenuVisibility(false);
        ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(false);
        videoDoc = (Doc) getArguments().getSerializable(Doc.class.getCanonicalName());
        videPlayer = new VideoPlayer(videoDoc, this);
        videPlayer.setVideoPlayerInterface(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.video_player_screen, container, false);
        // The player attaches to the inflated layout using the density and the navigator.
        videPlayer.setContentView(layout, density, fragmentNavigator);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videPlayer.onDestroy();
        ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(true);
        fragmentNavigator.setHeaderMenuVisibility(true);
    }

    @Override
    public void doAddTo() {
        Bundle args = new Bundle();
        args.putString("attachmentId", videoDoc.getId());
        args.putString("attachmentType", getActivity().getString(R.string.type_video));
        fragmentNavigator.replaceFragment(AttachChooseCategoryFragment.class, args);
    }

    @Override
    public void doDelete() {
        Bundle bundle = new Bundle();
        bundle.putString("attachmentId", videoDoc.getId());
        bundle.putBoolean(NEED_TO_DELETE, true);
        fragmentNavigator.navigateBack(bundle);
    }

    /**
     * Passes the volume progress straight to the player.
     */
    public void updateVolumeSeekBar(int progress) {
       videPlayer.updateVolumeSeekBar(progress);
    }
}
