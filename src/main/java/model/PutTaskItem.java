/*
 * Mutable holder for one queued task: its id, type, parameter map and JSON response.
 */
package model;

import java.util.HashMap;

import org.json.JSONObject;

public class PutTaskItem {
	public long taskId;//任务ID
	public int taskType;// 任务类型
	public HashMap<String, Object> params = null;//参数队列
	public JSONObject response;// 返回结果
}
