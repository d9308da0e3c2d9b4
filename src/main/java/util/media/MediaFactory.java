/*
 * Builds Android MediaPlayer instances whose listeners log info events and turn the end or failure
 * of playback into a call to PlayService.NoticePlayFinish. The finishNoticed flag keeps onError
 * and the onCompletion that follows it from both reporting the same finish. Every player shares
 * the static fields, so the path set through setPlayingPath and the two flags describe whichever
 * player called back last. Creating a new player clears both flags. An error either reports at
 * once and marks the finish as noticed, or only sets hasError and leaves the report to
 * onCompletion. AnalyticError only logs error codes, and only in debug builds.
 */
package util.media;

import android.media.MediaPlayer;

import profile.UserProfile;

import service.PlayService;

import util.DataHelper;
import util.FileHelper;
import util.data.lg;

public class MediaFactory {	
	/** Set when onError has already reported a finish, so the completion that follows skips it. */
	private static boolean finishNoticed = false;
	/**
	 * Set by onError and cleared by the next onCompletion or by creating a new player.
	 */
	private static boolean hasError = false;	
	/**
	 * Path of the current track, read by both listeners when they fire. It starts empty, and while
	 * it is empty the -38 branch of onError deletes nothing.
	 */
	private static String  playingPath = ""; 
	
	/**
	 * Clears the shared flags before wiring the listeners, so state left by an earlier player's
	 * error cannot suppress or duplicate this player's first report.
	 */
	public static MediaPlayer newMediaPlayer(){
        if(lg.isDebug()){
            lg.i(lg.fromHere(), "MediaFactory", "Request new MediaPlayer");
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        hasError = false;
        finishNoticed = false;
    	// Only the listed info codes are logged, and only in debug builds; any other code is
    	// ignored.
    	mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener(){
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
            	switch (what) {
        		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
        			if(lg.isDebug()){
        			    lg.i(lg.fromHere(), "MEDIA_INFO_VIDEO_TRACK_LAGGING extar", extra+ "");
        			}
        			break;
        		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
        			if(lg.isDebug()){
        			    lg.i(lg.fromHere(), "MEDIA_INFO_BAD_INTERLEAVING extar", extra+ "");
        			}
        			break;
        		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
        			if(lg.isDebug()){
        			    lg.i(lg.fromHere(), "MEDIA_INFO_NOT_SEEKABLE extar", extra+ "");
        			}
        			break;
        		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
        			if(lg.isDebug()){
        			    lg.i(lg.fromHere(), "MEDIA_INFO_METADATA_UPDATE extar", extra+ "");
        			} 
        			break;   
        		case MediaPlayer.MEDIA_INFO_UNKNOWN:
        			if(lg.isDebug()){
        			    lg.i(lg.fromHere(), "MEDIA_INFO_UNKNOWN", "extra - " + extra+ "");
        			}
        			break;
            	}
                // Returning false marks every info event as not handled here.
                return false;
            }
        });
    	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer player) {
			    // Skipped when onError already reported this finish. Either way both flags are
			    // cleared for the next track. For example, an error with what = -38 reports and
			    // sets finishNoticed, so this call stays silent and then resets it.
			    if(!finishNoticed){
	                if(lg.isDebug()){
	                    lg.e(lg.fromHere(), "onCompletion", "MediaFactory -- onCompletion");
	                }
	                PlayService.NoticePlayFinish(getPLayingPath());
	    		 }
			    hasError = false;
			    finishNoticed = false;
			}
    	});
    	mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(lg.isDebug()){
                    lg.i(lg.fromHere(), "MediaFactory","onError" + "arg1 = " + what + " arg2 = " + extra);
                }
				MediaFactory.AnalyticError(mp,what,extra);
				// Reports at once when an earlier error is still pending (hasError set, with no
				// completion since) or when what is -38. Trace: a first error with what = 1 falls
				// through and only sets hasError. A second error before any completion reports
				// here and sets finishNoticed.
				if(hasError || -38 == what){
				    // a cached file that fails this way is dropped so it gets fetched again
				    if(-38 == what && !DataHelper.IsEmpty(playingPath)){
				        // This is a substring test against the profile cache directory, so any
				        // path under it qualifies and other paths are kept.
				        if(playingPath.contains(UserProfile.getCacheDir())){
				            FileHelper.deleteIfExist(playingPath);
				        }
				    }
                    PlayService.NoticePlayFinish(getPLayingPath());
                    finishNoticed = true;
                }
				// Stays set even after a report, so a further error before completion reports
				// again.
				hasError = true;
				// Returning false lets the player go on to call onCompletion, which reports the
				// finish unless it was already reported here.
				return false;
			}
    	});
        if(lg.isDebug()){
            lg.i(lg.fromHere(), "MediaFactory","Request MediaPlayer success");
        }
        return mediaPlayer;
	}
	
	public static void setPlayingPath(String Path){
	    playingPath = Path;
	}
	
	public static String getPLayingPath(){
	    return playingPath;
	}
	
    /**
     * Logs the general kind from what and the detail from extra separately, each only in debug
     * builds. Codes outside the listed constants log nothing, and the player itself is never
     * touched.
     */
    public static void AnalyticError(MediaPlayer player, int what, int extra){
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            if(lg.isDebug()){
                lg.i(lg.fromHere(), "MediaFactory","AnalyticError MediaPlayer.MEDIA_ERROR_SERVER_DIED");
            }
            break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            if(lg.isDebug()){
                lg.i(lg.fromHere(), "MediaFactory","AnalyticError MediaPlayer.MEDIA_ERROR_UNKNOWN");
            }
            break;
        }
        
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                if(lg.isDebug()){
                    lg.i(lg.fromHere(), "MediaFactory","AnalyticError MEDIA_ERROR_IO");
                }
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                if(lg.isDebug()){
                    lg.i(lg.fromHere(), "MediaFactory","AnalyticError MEDIA_ERROR_MALFORMED");
                }
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                if(lg.isDebug()){
                    lg.i(lg.fromHere(), "MediaFactory","AnalyticError MEDIA_ERROR_TIMED_OUT");
                }
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                if(lg.isDebug()){
                    lg.i(lg.fromHere(), "MediaFactory","AnalyticError MEDIA_ERROR_UNSUPPORTED");
                }
                break;                
        }
    }
}
