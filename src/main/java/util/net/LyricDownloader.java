/*
 * Downloads a lyric file into the temp directory, then copies it into the lyric directory under a
 * name built from the music id and an MD5 of the lyric address. The constructor does the work,
 * first trying originalAddress as the source. It falls back to the server lyric address when that
 * target path would fall outside the temp dir or when the download fails. A successful download
 * from either source ends in AckDownloadLyricSuccess, which posts a message to BackgroundService.
 */
package util.net;

import config.cfgUrl;

import java.io.File;
import java.io.IOException;

import profile.UserProfile;

import service.BackgroundService;

import util.DataHelper;
import util.data.lg;

public class LyricDownloader extends Thread
{
    String musicId;
    String lyricAddr;
    String originalAddr;
    boolean initSuccess = false;
    /**
     * 歌词文件下载程序
     * @param lyricAddress 歌词名称
     */
    public LyricDownloader(String musicId, String lyricAddress, String originalAddress)
    {
        this.musicId = musicId;
        this.lyricAddr = lyricAddress;
        this.originalAddr = originalAddress;
        if(lg.isDebug())
        {
            lg.i(lg.fromHere(), lg._FUNC_(), "musicId     :" + musicId);
            lg.i(lg.fromHere(), lg._FUNC_(), "lyricAddr   :" + lyricAddr);
            lg.i(lg.fromHere(), lg._FUNC_(), "originalAddr:" + originalAddr);
        }
        // The target is the temp dir plus the raw address. If it resolves outside the temp dir,
        // for example with an address of "../x", the original source is skipped and the server is
        // tried instead.
        if(!isInsideDir(UserProfile.getTempDir(), UserProfile.getTempDir() + originalAddress))
        {
            DownloadLyricFromServer();
            return;
        }
        Downloader.downloadSmallFile(originalAddress,
                UserProfile.getTempDir() + originalAddress,
                new Downloader.DownloaderCallback(){
                    @Override
                    public void onSuccess(String path)
                    {
                        AckDownloadLyricSuccess(path);
                    }
                    @Override
                    public void onProgress(String path , int percent)
                    {
                      
                    }
                    @Override
                    public void onFail(String path)
                    {
                        // A failed download from the original address falls back to the server
                        // copy.
                        DownloadLyricFromServer();
                    }
                });
    }
    /**
     * 从服务器下载歌词文件
     */
    public void DownloadLyricFromServer()
    {
        // The server path follows the same containment rule. When the check fails, nothing is
        // downloaded and no message is posted.
        if(!isInsideDir(UserProfile.getTempDir(), UserProfile.getTempDir() + lyricAddr))
        {
            return;
        }
        Downloader.downloadSmallFile(cfgUrl.lyricAddress() + lyricAddr,
                UserProfile.getTempDir() + lyricAddr,
                new Downloader.DownloaderCallback(){
                    @Override
                    public void onSuccess(String path)
                    {
                        AckDownloadLyricSuccess(path);
                    }
                    @Override
                    public void onProgress(String path , int percent)
                    {
                      
                    }
                    // A server failure ends the attempt with no further action.
                    @Override
                    public void onFail(String path)
                    {
                        
                    }
                });
    }
    /**
     * 对下载歌词完成进行处理
     * @param lyric_path 临时存放歌词文件的路径
     */
    public void AckDownloadLyricSuccess(String lyric_path)
    {
        try
        {
            // Example: musicId "42" with lyricAddr "a.lrc" gives lyricDir + "42." + MD5("a.lrc").
            // The hash uses lyricAddr even when the file came from the original address.
            String new_path = UserProfile.getLyricDir() + musicId + "." + DataHelper.stringToMD5(lyricAddr);
            DataHelper.copyFileEx(lyric_path, new_path);
            // The message is posted only after the copy succeeds; a copy exception skips it.
            BackgroundService.PostEmptyMessage(12289);
        }
        catch(Exception e)
        {
            if(lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }
    private static boolean isInsideDir(String baseDir, String path)
    {
        try
        {
            // Both paths are made canonical so ".." segments are resolved before comparing. A null
            // base becomes "", which resolves to the working directory.
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/tmpX" from matching the base
            // "/tmp". An IOException while resolving counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch(IOException e)
        {
            return false;
        }
    }
}
