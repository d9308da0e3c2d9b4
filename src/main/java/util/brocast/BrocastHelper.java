/*
 * Wraps each app-wide event in a broadcast Intent whose action comes from cfg_Brocast and sends it
 * through the given Context, so any component registered for that action hears about it. Callers
 * pass nothing, an int, or a Bundle whose entries are added to the intent's extras for receivers
 * to read back. Most senders then write a log line, but only when lg.isDebug() is true. The
 * RongYun status senders and the logout sender go through SendEmptyBrocast, which sends the bare
 * action.
 */
package util.brocast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import config.cfg_Brocast;
import config.cfg_key;

import util.data.lg;

public class BrocastHelper {
	
	/**
	 * The five RongYun status senders differ only in the action constant and carry no extras, so a
	 * receiver learns the new connection state from the action alone.
	 */
	public static void SendRongYunStatuConnected(Context context)
	{
		SendEmptyBrocast(context, cfg_Brocast.BROCAST_RONGYUN_STATU_CONNECTED);
	}
	
	public static void SendRongYunStatuConnecting(Context context)
	{
		SendEmptyBrocast(context, cfg_Brocast.BROCAST_RONGYUN_STATU_CONNECTING);
	}
	
	public static void SendRongYunStatuDisConnected(Context context)
	{
		SendEmptyBrocast(context, cfg_Brocast.BROCAST_RONGYUN_STATU_DISCONNECTED);
	}
	
	public static void SendRongYunStatuNetwordUnavaliable(Context context)
	{
		SendEmptyBrocast(context, cfg_Brocast.BROCAST_RONGYUN_STATU_NETWORK_UNAVAILABLE);
	}
	
	public static void SendRongYunStatuKickedOfflineByOtherClient(Context context)
	{
		SendEmptyBrocast(context, cfg_Brocast.BROCAST_RONGYUN_STATU_KICKED_OFFLINE_BY_OTHER_CLIENT);
	}
	
	/**
	 * The two private-chat senders are the only ones here that call setPackage; the caller's
	 * Bundle carries the message fields.
	 */
	public static void SendSendNewPrivateChatRecordMessage(Context context , Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_SEND_PRIVATE_CHAT_MESSAGE);
		// Setting this app's package name limits delivery to components of this package; the
		// senders without it send a plain implicit action.
		intent.setPackage(context.getPackageName());
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "BROCAST_SEND_PRIVATE_CHAT_MESSAGE");
	}
	
	public static void SendReceivePrivateChatRecordMessage(Context context , Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_RECEIVE_PRIVATE_CHAT_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtras(b);
		context.sendBroadcast(intent);
		// The log text says NEW rather than RECEIVE, so search logs for that string when tracing
		// received messages.
		if(lg.isDebug())lg.e(lg.fromHere(), "", "BROCAST_NEW_PRIVATE_CHAT_MESSAGE");
	}
	
	public static void SendDownloadLyricSuccess(Context context)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_DOWNLOAD_LYRIC_SUCCESS);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendDownloadLyricSuccess");
	}
	
	public static void SendDownloadNewVersionProgressBrocast(Context context , int progress)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_DOWNLOAD_APP_PROGRESS);
		// progress goes in as an int under KEY_PROGRESS, so receivers must read it with
		// getIntExtra; a getter of another type returns its default instead.
		intent.putExtra(cfg_key.KEY_PROGRESS, progress);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendDownloadNewVersionProgressBrocast");
	}
	
	public static void SendShareImageDrawSuccessBrocast(Context context)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_SHARE_IMAGE_DRAW_SUCCESS);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendShareImageDrawSuccessBrocast");
	}
	
	public static void SendCommentSumUpdateBrocast(Context context)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_COMMENT_SUM_UPDATE);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendCommentSumUpdateBrocast");
	}
	
	public static void SendShareStateUpdateBrocast(Context context,Bundle b) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_SHARE_STATE_UPDATE);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendShareStateUpdateBrocast");
	}
	
	/**
	 * The Bundle is passed through as is; its keys are chosen by the caller, not here.
	 */
	public static void SendReMuzzikStateUpdateBrocast(Context context,Bundle b) 
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_REMUZZIK_STATE_UPDATE);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		// Logged as ReMuzzikBrocast rather than under the method name.
		if(lg.isDebug())lg.e(lg.fromHere(), "", "ReMuzzikBrocast");
	}
	
	public static void UnFollowSuccessBrocast(Context context,Bundle b) 
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_UN_FOLLOW_SUCCESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "UnFollowSuccessBrocast");
	}
	
	/**
	 * Follow and unfollow use two separate actions, so a listener must register for both to see
	 * both outcomes.
	 */
	public static void FollowSuccessBrocast(Context context,Bundle b) 
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_FOLLOW_SUCCESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "FollowSuccessBrocast");
	}

	public static void SendSamePosterRecommandBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_SMAE_POSTER_RECOMMAND);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendSamePosterRecommandBrocast");
	}
	
	public static void SendAppUpgradeBrocast(Context context)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_NOTICE_APP_UPGRADE);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendAppUpgradeBrocast");
	}
	
	public static void SendUpdateProfileBrocast(Context context,Bundle b) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_UPDATE_PROFILE);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendUpdateProfileBrocast");
	}
	
	public static void SendDeleteDraftBrocast(Context context,Bundle b) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_DELETE_DRAFT);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendDeleteDraftBrocast");
	}
	
	public static void SendCommentBrocast(Context context,Bundle b) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_COMMENT);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendCommentBrocast");
	}
	
	/**
	 * Writes no log, like the avatar and small-image senders further down, so these events leave
	 * no trace in debug output.
	 */
	public static void SendCacheUdetailLoadSuccessBrocast(Context context)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_CACHE_UDETAIL_LOAD_SUCCESS);
		context.sendBroadcast(intent);
	}
	
	public static void SendCacheTwLoadSuccessBrocast(Context context)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_CACHE_TW_LOAD_SUCCESS);
		context.sendBroadcast(intent);
		// This one logs at info level with a fixed tag, unlike the error-level lines of most
		// senders.
		if(lg.isDebug())lg.i(lg.fromHere(), "CacheTwLoadSuccess", "...");
	}
	
	public static void SendImageLoadSuccessBrocast(Context context,Bundle b) {
		// The action is the avatar-image constant, so only listeners of
		// BROCAST_AVATAR_IMAGE_LOAD_SUCCESS receive this.
		Intent intent = new Intent(cfg_Brocast.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}
	
	public static void SendSmallImageDetailLoadSuccessBrocast(Context context,Bundle b) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}
	
	public static void SendSmallImageDetailForDetailLoadSuccessBrocast(Context context,Bundle b) {
		// This action is distinct from BROCAST_SMALL_DETAIL_IMAGE_LOAD_SUCCESS, so listeners of
		// one never receive the other's events.
		Intent intent = new Intent(cfg_Brocast.BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}
	
	public static void SendMoveStateUpdateBrocast(Context context,Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_MOVE_STATE_UPDATE);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		// With debug logging on, b.toString() is called, so b must be non-null on that path; the
		// same holds for the push, reply, upload and file senders below.
		if(lg.isDebug())lg.e(lg.fromHere(), "MovedUpdate", "" + b.toString());
	}
	
	public static void SendPushTwBrocast(Context context,Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_PUST_TW);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "PushTw", "" + b.toString());
	}
	
	public static void SendPushTwSuccessBrocastEx(Context context,Bundle b)
	{
		// The Ex sender uses its own action, separate from SendPushTwSuccessBrocast, so each
		// reaches only listeners of its own constant.
		Intent intent = new Intent(cfg_Brocast.BROCAST_PUST_TW_SUCCESS_EX);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "PushTwSuccessEx", "" + b.toString());
	}
	
	public static void SendPushTwSuccessBrocast(Context context,Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_PUST_TW_SUCCESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "PushTwSuccess", "" + b.toString());
	}
	
	public static void SendReplySuccessBrocast(Context context,Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_REPLY_SUCCESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "ReplySuccess", "" + b.toString());
	}
	
	public static void SendUpdateUploadFileProgressBrocast(Context context,Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_UPDATE_UPLOAD_PROGRESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		// Progress and upload-success senders log at verbose level via lg.v, so they can be
		// filtered apart from the error-level lines elsewhere.
		if(lg.isDebug())lg.v(lg.fromHere(), "UpdateUploadFileProgress", "" + b.toString());
	}
	
	public static void SendFileUploadSuccessBrocast(Context context,Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_FILE_UPLOAD_SUCCESS);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.v(lg.fromHere(), "FileUploadSuccess", "" + b.toString());
	}
	
	public static void SendReplyWithFileBrocast(Context context,Bundle b)
	{
		Intent intent = new Intent(cfg_Brocast.BROCAST_REPLY_WITH_FILE);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "ReplyWithFile", "" + b.toString());
	}
	
	public static void SendChoseMusicFinishBrocast(Context context)
	{
		// Logs before sending, unlike the other senders, so the line appears even if sendBroadcast
		// throws.
		if(lg.isDebug())lg.i(lg.fromHere(), "ChoseMusicFinish", "Sending Brocast");
		Intent intent = new Intent(cfg_Brocast.BROCAST_CHOOSE_MUSIC_FINISH);
		context.sendBroadcast(intent);
	}
	
	/**
	 * FunctionName is only written to the debug log to record the caller; it is not added to the
	 * intent.
	 */
	public static void SendLoadingMusicBrocast(Context context,String FunctionName) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_LOADING_MUSIC);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "SendLoadingMusicBrocast", FunctionName);
	}
	
	public static void SendPreLoadingMusicBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_LOADING_MUSIC);
		// Shares BROCAST_LOADING_MUSIC with SendLoadingMusicBrocast; this KEY_LOADINGTYPE extra
		// set to KEY_PRELOADING is the only thing that lets a receiver tell a preload from a plain
		// load, which carries no extra.
		intent.putExtra(cfg_key.KEY_LOADINGTYPE, cfg_key.KEY_PRELOADING);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendPreLoadingMusicBrocast");
	}

	public static void SendPlayingingMusicBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_PLAYING_MUSIC);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendPlayingingMusicBrocast");
	}

	/**
	 * Takes FunctionName before context, the reverse of SendLoadingMusicBrocast; FunctionName
	 * becomes the log tag, not an extra.
	 */
	public static void SendPlayStopBrocast(String FunctionName,Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_PLAY_STOP);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), FunctionName, "SendPlayStopBrocast");
	}
	
	public static void SendPlayStopAtAcitivityBrocast(String FunctionName,Context context) {
		// A separate action from BROCAST_PLAY_STOP, so listeners of the plain stop do not receive
		// it.
		Intent intent = new Intent(cfg_Brocast.BROCAST_PLAY_STOP_AT_ACTIVITY);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), FunctionName, "SendPlayStopAtAcitivityBrocast");
	}
	
	public static void SendPlayPauseBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_PLAY_PAUSE);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendPlayPauseBrocast");
	}
	
	/**
	 * Sends without logging, so calling it often adds no debug output.
	 */
	public static void SendPlayPositionBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_PLAY_POSITION);
		context.sendBroadcast(intent);
	}
	
	public static void SendNotificationBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_NOTIFICATION_UPDATE);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendNotificationBrocast");
	}
	
	/**
	 * Unlike SendNotificationBrocast, this forwards the caller's Bundle as extras under
	 * BROCAST_SYNC_NOTIFICATION_STATE.
	 */
	public static void SendSynNotificationBrocast(Context context,Bundle b) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_SYNC_NOTIFICATION_STATE);
		intent.putExtras(b);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendSynNotificationBrocast");
	}
	
	public static void SendKillPlayerBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_KILL_PLAYER);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendKillPlayerBrocast");
	}
	
	public static void SendKillTvBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_KILL_TV);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendKillTvBrocast");
	}
	
	public static void SendKillChatWindowBrocast(Context context) {
		Intent intent = new Intent(cfg_Brocast.BROCAST_KILL_CHAT_WINDOW);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), "", "SendKilChatWindowBrocast");
	}
	
	public static void SendLogoutBrocast(Context context) {
		// Goes through SendEmptyBrocast, so logout carries no extras and is logged with its action
		// string.
		SendEmptyBrocast(context, cfg_Brocast.BROCAST_SING_OUT);
	}
	
	/**
	 * Shared sender for events with no payload: builds the Intent from action alone, sends it
	 * without setPackage, and logs the action with lg._FUNC_() as the tag. A receiver only matches
	 * if action equals the string it registered for, so pass a cfg_Brocast constant.
	 */
	public static void SendEmptyBrocast(Context context,String action) {
		Intent intent = new Intent(action);
		context.sendBroadcast(intent);
		if(lg.isDebug())lg.e(lg.fromHere(), lg._FUNC_(), "action:" + action);
	}
}
