/*
 * Accepts XMPP messages whose body is a JSON-RPC 2.0 request, acknowledges each one to its sender,
 * and rebroadcasts it inside the app as an Intent. processRequest runs on the caller's thread,
 * reshapes the request into a small JSON object and puts it on an unbounded queue. A daemon worker
 * started in the constructor takes from that queue and sends the broadcast, so the caller never
 * waits on broadcasting.
 */
package com.landeno.push.jabberd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Message;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.landeno.push.jabberd.exception.UnknownMessageException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcRequestHandler {

	/**
	 * log utility
	 */
	private static String TAG = "JsonRpcResquestHandler";

	/**
	 * the xmpp connection
	 */
	private XmppConnectionManager connection;

	/**
	 * blocking queue to hold the incoming request
	 */
	private BlockingQueue<JSONObject> requestQueue;

	/**
	 * a worker thread take() from the queue and broadcasts each request as a
	 * push message
	 */
	private Thread handleRequest = new Thread() {
		public void run() {
			// An interrupt or a JSON failure is only printed, and the loop goes on taking.
			while (true) {
				try {
					JSONObject request = requestQueue.take();
					reciverMessage(request);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	public JsonRpcRequestHandler(XmppConnectionManager connection) {
		this.connection = connection;
		requestQueue = new LinkedBlockingQueue<JSONObject>();
		// As a daemon, the worker never keeps the process alive by itself.
		handleRequest.setDaemon(true);
		handleRequest.start();
	}

	/**
	 * handle request
	 * 
	 * @param msg
	 */
	public void processRequest(Message msg) {
		try {
			JSONRPC2Message jsonMsg = JSONRPC2Message.parse(msg.getBody());
			String Destination = msg.getFrom();
			if (jsonMsg instanceof JSONRPC2Request) {
				JSONRPC2Request request = (JSONRPC2Request) jsonMsg;
				JSONObject pushRequest = new JSONObject();
				// The method name is lowercased, so "Notify" and "notify" reach receivers as the
				// same value.
				pushRequest.put("method", request.getMethod().toLowerCase());
				pushRequest.put("params", new JSONObject(msg.getBody()).opt("params")); // org.json's own objects, nested ones too
				pushRequest.put("node", Destination);
				requestQueue.put(pushRequest);
				// The success response is sent only after the request is queued; an unparsable
				// body throws before this point, so no response goes back.
				JSONRPC2Response response = new JSONRPC2Response(true,
						request.getID());
				connection.sendJsonRpcResponse(response, Destination);
			} else {
				// A body that parses but is not a request is logged by the catch below and
				// dropped.
				throw new UnknownMessageException(msg.getBody());
			}
		} catch (Exception e) {

			e.printStackTrace();
			Log.e(TAG, msg.getBody() + "************" + e.getMessage());
		}
	}

	/**
	 * broadcast the push message
	 * 
	 * @param request
	 * @throws JSONException
	 */
	private void reciverMessage(JSONObject request) throws JSONException {
		Log.d(TAG, request.toString());
		Intent intent = new Intent();
		intent.setAction("com.h.app.push.PUSH_MESSAGE");
		// Limiting the broadcast to the app's own package keeps it from reaching receivers in
		// other apps.
		intent.setPackage(connection.getContext().getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("data", request.toString());
		intent.putExtras(bundle);
		connection.getContext().sendBroadcast(intent);
	}
}
