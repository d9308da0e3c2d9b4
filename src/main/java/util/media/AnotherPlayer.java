/*
 * Plays one audio file either by decoding it itself or by handing it to a default player through
 * BackgroundService. Run starts a worker thread. For m4a files, the thread waits until
 * DownloadSuccessPool lists the path and then hands the file off. Other files go through
 * MuzzikDecoder into a streaming AudioTrack, and the loop ends with a PlayService finish notice
 * when progress, position or a time limit says playback is over. The control methods start, pause,
 * stop and release only flip flags or pause the track from the caller's thread. The worker thread
 * stops and releases the track and decoder after its loop exits.
 */
package util.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import config.cfg_key;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.FileHelper;
import util.data.CacheHelper;
import util.data.M4aHelper;
import util.data.Mp3Helper;
import util.data.MuzzikDecoder;
import util.data.TimeCalculator;
import util.data.lg;
import util.net.Downloader;

public class AnotherPlayer {
	
	String TAG = "AnotherPlayer";
	String filePath = "";
	
	final int FILE_SIZE_4K = 1024*4;
	
	MuzzikDecoder decoder = null;
	int samplerate = 0;
	int mAudioMinBufSize = 0;
	AudioTrack mAudioTrack = null;
	boolean isPlaying = false;
	boolean isPause = false;
	int bitrate = 0;
	int duration = 0;
	/**
	 * Set by SetRecommandDuration; when positive it wins over any probed value in getDuration and
	 * can raise the loop's time limit.
	 */
	int rmd_duration_from_downloader = 0;
	/**
	 * 0 and -1 both count as unknown and trigger a reread of Downloader.download_totoal.
	 */
	int download_size = 0;	//下载总计的字节
	public int play_size = 0;	//已经播放的字节(解码input的字节数)
	Context mContext = null;
	long id = 0;
	
	public void setfilePath( String path ){
		this.filePath = path;
		// Clearing bitrate and duration forces getDuration to probe the new file instead of
		// returning the previous file's cached value.
		this.bitrate = 0;
		this.duration = 0;
		
		if( lg.isDebug() ){
			lg.i( lg.fromHere() , TAG , "filePath:" + this.filePath );
			lg.e( lg.fromHere() , TAG , "isMp3File: " + Mp3Helper.isMp3File( this.filePath ));
			lg.e( lg.fromHere() , TAG , "isM4aFile: " + M4aHelper.isM4aFile( this.filePath ));
		}
	}
	
	public String getfilePath(){
		return this.filePath;
	}
	
	public AnotherPlayer( String from , Context context ){
		this.mContext = context;
		// Creation time in milliseconds, used only to tag this instance's log lines.
		this.id = System.currentTimeMillis();
		if( lg.isDebug() )
			lg.e( lg.fromHere() , TAG , "[" + id + "] " + from );
	}
	
	public void PlayByDefaultPlayer(){
		if( lg.isDebug() )
			lg.i( lg.fromHere() , TAG , lg._FUNC_() + " filePath:" + this.filePath );
		
		// Hands playback to the handler of message code 8200 in BackgroundService, passing the
		// file path and this class as the source; the local AudioTrack is not touched.
		Bundle bundle = new Bundle();
		bundle.putString( cfg_key.KEY_PLAYTYPE ,  cfg_key.KEY_PLAYBYKEY);
		bundle.putString( cfg_key.KEY_FILEPATH , this.filePath );
		bundle.putString( cfg_key.KEY_FROM , TAG );
		
		Message msg = DataHelper.bundlePackageToMessage( 
								new Message() , 
								8200 , 
								bundle );
		BackgroundService.PostMessage( msg );
	}
	
	//通知播放器推荐的时长
	public void SetRecommandDuration( int duration ){
		this.rmd_duration_from_downloader = duration;
	}
	
	public void Run(){
		
		Thread t = new Thread(){
			public void run(){
				if( M4aHelper.isM4aFile( filePath ) ){
					
					// Polls every 500 ms with no timeout, so the thread keeps looping until some
					// caller records this exact path in DownloadSuccessPool.
					while( DownloadSuccessPool.isDownloadSuccess( filePath ) == false ){
						if( lg.isDebug() )
							lg.i( lg.fromHere() , lg._FUNC_() , "[m4a] WAITTING FOR DOWNLOAD SUCCESS" );
						
						try{
							Thread.sleep( 500 ); //500ms
						}catch(Exception err){
							if( lg.isDebug() )
								err.printStackTrace();
						}
					}
					
					PlayByDefaultPlayer(); 
					
				}else{
					try{
						
						if( decoder == null )
							decoder = new MuzzikDecoder();
						// An init result of -1 ends the attempt with a finish notice; any other
						// value goes on to AudioTrack setup.
						int initResult = decoder.init( filePath , 0 );
						
						if( -1 == initResult ){
							
							if( lg.isDebug() )
								lg.e( lg.fromHere() , TAG , "[" + id + "] initResult = " + initResult );

							PlayService.NoticePlayFinish( filePath );

							
						}else{
							// When initAudioPlayer returns false it has already handed off to the
							// default player, so nothing more happens here.
							if( initAudioPlayer() ){
								
								CacheHelper.addPlayCount(mContext, DataHelper.GetFileNameFromFilePathWithSuffix(filePath));
								play_size = 0;
								
								BackgroundService.PostEmptyMessage(8221);
								
								isPlaying = true;
								
								// 131072 shorts is only the buffer capacity; each pass decodes and
								// writes mAudioMinBufSize of them.
								final int size = 131072;
								short[] audioBuf = new short[size]; 
								long total_time_cost = 0;
								long TIME_LIMIT = 30*1000;
								TimeCalculator t = new TimeCalculator( TAG );

								
								while( isPlaying ){
									if( download_size == 0 || -1 == download_size )
										download_size = Downloader.download_totoal;
									
									// While paused the loop sleeps in 500 ms steps instead of
									// decoding; the isPlaying recheck on continue still lets stop
									// or release end it.
									if( AudioTrack.PLAYSTATE_PAUSED == mAudioTrack.getPlayState() ){
										//暂停时等待
										try{
											Thread.sleep( 500 );
										}catch(Exception err){
											if( lg.isDebug() && err != null )
												err.printStackTrace();
										}
										continue;
									}
									
									// The timed span covers decoding and the AudioTrack write,
									// which in streaming mode blocks until the track has room, so
									// the total roughly follows playback time.
									t.start();
									int ret = decoder.getBuf( audioBuf , mAudioMinBufSize );
									if( ret > 0 ){
										mAudioTrack.write( audioBuf, 0, mAudioMinBufSize );	
									}
									
									// Integer percentage of the download consumed: play_size
									// 920000 of download_size 1000000 gives 92.
									int play_progress = 0;
									if( download_size > 0 )
										play_progress = (play_size*100/download_size);
									
									if( AudioTrack.PLAYSTATE_STOPPED == mAudioTrack.getPlayState() ){
										PlayService.NoticePlayFinish( filePath );
										break;
									}else{
										// Called for its side effect of caching duration, which
										// the time-limit checks below read.
										getDuration();
										if( ret > 0 ){
											// play_size keeps the largest ret seen; a ret that
											// does not grow counts as the end only past 90 percent
											// with the position within 3000 ms of the duration.
											if( ret > play_size ){
												play_size = ret;
											}else{
												int position = getCurrentPosition();
												int duration1 = getDuration();
												if( lg.isDebug() )
													lg.i( lg.fromHere() , TAG , "I Guess it's stop!  progress = " + play_progress + " duration = " + duration1 + " position = " + position );
												if( play_progress > 90 && Math.abs( duration1 - position ) < 3000 ){
													PlayService.NoticePlayFinish( filePath );
													break;
												}
											}
										}else{
											//播放器进度和下载进度对比可以发现播放结束
											if( play_progress > 90 ){
												if( lg.isDebug() )
													lg.e( lg.fromHere() , TAG , "[" + id + "] play_progress " + play_progress + " Guess it must be stop decoder.getBuf < 0" );
												
												PlayService.NoticePlayFinish( filePath );
												
												break;
											}
										}
									}
									t.pause();
									
									//解码耗时为0时改用默认播放器
									if( 0 == t.getLongTimeCost() ){
										if( lg.isDebug() )
											lg.i( lg.fromHere() , lg._FUNC_() , "COST " + total_time_cost + " 0 == t.getLongTimeCost()" );

										PlayByDefaultPlayer(); 
										break;
									}
									
									total_time_cost += t.getLongTimeCost();
									
									if( lg.isDebug() )
										lg.i( lg.fromHere() , lg._FUNC_() , "COST " + total_time_cost + " ms." + " LIMIT " + TIME_LIMIT + " ms." + " duration " + duration + " ms" );
									
									// The limit is checked before it is raised. It starts at 30000
									// ms and grows to the larger of duration and the recommended
									// duration, so a 240000 ms track ends here only after 240000
									// ms of timed passes.
									if( total_time_cost > TIME_LIMIT ){
										PlayService.NoticePlayFinish( filePath );
										break;
									}
									if( duration > TIME_LIMIT )
										TIME_LIMIT = duration;
									
									if( rmd_duration_from_downloader > TIME_LIMIT )
										TIME_LIMIT = rmd_duration_from_downloader;
									
								}	
								
								// Reached after every break or after stop or release clears
								// isPlaying; the track and decoder are released here on the worker
								// thread and their fields cleared.
								mAudioTrack.stop();
								
								mAudioTrack.release();
								
								decoder.close();
								
								mAudioTrack = null;
								decoder = null;
								
								mContext = null;
							}
						}
						
					}catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		};
		t.start();
	}
	
	private boolean initAudioPlayer(){
		boolean success = true;
		
		samplerate = decoder.getSamplerateBitrate();
		bitrate = decoder.getBitrate();
    	
		if( lg.isDebug() )
			lg.i( lg.fromHere() , lg._FUNC_() , "samplerate:"+samplerate+" bitrate:"+bitrate+" channel:"+decoder.getChannels());
  
    	// Only sources reporting at least 20000 and two or more channels play locally, on a track
    	// at half the reported rate (88200 gives 44100); others go to the default player.
    	if( samplerate >= 20000 && decoder.getChannels() >= 2 ){
    		int realSampleRate = samplerate / 2;
    		mAudioMinBufSize = AudioTrack.getMinBufferSize( 
    		realSampleRate,
    		AudioFormat.CHANNEL_CONFIGURATION_STEREO,
    		AudioFormat.ENCODING_PCM_16BIT );
    		
			if( lg.isDebug() )
				lg.i( lg.fromHere() , "initAudioPlayer" , "[" + id + "] samplerate = " + samplerate + " mAudioMinBufSize = " +  mAudioMinBufSize);
    		
    		mAudioTrack = new AudioTrack( 
    				AudioManager.STREAM_MUSIC , 
    				realSampleRate, 
    				AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
    				AudioFormat.ENCODING_PCM_16BIT, 
    				mAudioMinBufSize, 
    				AudioTrack.MODE_STREAM );
    		mAudioTrack.play();

    	}else{
    		if( lg.isDebug() )
    			lg.i( lg.fromHere() , "initAudioPlayer" , "OMG, samplerate = " + samplerate );
    		success = false;
    		PlayByDefaultPlayer(); 
    	}
    	
    	return success;
	}
	
	//MediaPlayer interface
	public int release(){
		// -1 is returned when the position cannot be read.
		int position = -1;
		try{
			position = getCurrentPosition();
		}catch(Exception err){
			if( lg.isDebug() && err != null )
				err.printStackTrace();
		}
		
		// Clearing isPlaying only asks the worker loop to exit; the AudioTrack is stopped and
		// released there, not here.
		isPlaying = false;
		bitrate = 0;
		duration = 0;
		
		return position;

	}
	
	public boolean isPlaying(){
		// Reflects track existence and the pause flag, not the isPlaying field that drives the
		// worker loop.
		return mAudioTrack != null && !isPause;
	}
	
	public void start(){
		if( mAudioTrack != null ){
			try{
				mAudioTrack.play();
			}catch(Exception err){
				err.printStackTrace();
			}
		}
		isPause = false;
	}
	
	public void stop(){
		isPlaying = false;	
		if( mAudioTrack != null ) {
			try{
				// The track is paused rather than stopped; the worker loop, seeing isPlaying
				// false, does the real stop and release.
				mAudioTrack.pause();
			}catch(Exception err){
				err.printStackTrace();
			}
			isPause = true;
		}
	}
	
	public void pause(){
		if( mAudioTrack != null ){
			try{
				mAudioTrack.pause();
			}catch(Exception err){
				err.printStackTrace();
			}
			isPause = true;
		}
	}
	
	public int getCurrentPosition(){
		int pos = 0;
		if( mAudioTrack != null ){
			// Integer division truncates to whole seconds: with samplerate 44100 the divisor is
			// 22050, so a head position of 50000 frames gives 2 * 1000 = 2000 ms.
			pos = (mAudioTrack.getPlaybackHeadPosition() / (samplerate/2) * 1000);
		}
		return pos;
	}
	
	public int getDuration(){
		// A positive recommended duration is returned as is; otherwise the duration is probed once
		// with a MediaPlayer and cached until setfilePath or release resets it.
		if( this.rmd_duration_from_downloader > 0 ){
			return this.rmd_duration_from_downloader;
		}else{
			if( download_size == 0 || -1 == download_size )
				download_size = Downloader.download_totoal;
			
			if( duration == 0 && FileHelper.isFileExist( this.filePath ) ){
				MediaPlayer m = null;
				try {
					m = new MediaPlayer();
					m.setDataSource( this.filePath );
					m.prepare();
					duration = m.getDuration();		
					m.release();			
				} catch (Exception e) {
					e.printStackTrace();
					if( m != null )
						m.release();
					
					if( bitrate == 0 )
						bitrate = 1;
					// Fallback when MediaPlayer cannot read the file: KB × 8 / bitrate, in
					// milliseconds. For 4096 KB at 128 that gives 256000. Bitrate 0 is forced
					// to 1 to avoid division by zero.
					duration = (int)(((download_size / 1024) * 8 * 1000L) / bitrate);
					
					if( lg.isDebug() )
						lg.e( lg.fromHere() , "getDuration" , "[" + id + "] size = " + (download_size / 1024) + "k samplerate = " + samplerate + " bitrate = " + bitrate + " duration = " + duration );
				}
			}
			
			if( duration == 0 ){
				if( lg.isDebug() )
					lg.e( lg.fromHere() , "getDuration" , "God, get duration fail. download_size = " + download_size );
			}
			
			return duration;
		}
	}
	
	public double playProgress(){
		double progress = 0;
		if( download_size == 0 )
			download_size = Downloader.download_totoal;
		
		if( play_size == 0 || download_size == 0 ){
		}else{
			// Floating-point percentage, e.g. play_size 512000 of download_size 1024000 gives
			// 50.0; stays 0 when either is 0.
			progress = ((play_size * 100) * 1.0) / (download_size * 1.0);
		}
			
		return progress;
	}

}
