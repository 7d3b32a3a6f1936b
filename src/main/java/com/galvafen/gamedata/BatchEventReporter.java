/*
 * Collects batch-type events in memory and turns them into encrypted records in the local report
 * table. The pending list is sent when it reaches 30 events, every 60 seconds by a timer started
 * in the constructor, and on flushBatch. A send serializes common params plus the events to JSON.
 * It encrypts that JSON with a fresh AES key, encrypts the key with an embedded RSA public key,
 * and inserts the result as one record for ReportSendScheduler to post. The list is cleared only
 * after the insert succeeds.
 */
package com.galvafen.gamedata;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.utils.ReportParamBuilder;
import com.galvafen.gamedata.utils.db.DatabaseManager;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.encryption.AES;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.encryption.RSA;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class BatchEventReporter {
	/**
	 * Created lazily by getInstance; the constructor is public, and every instance starts its own
	 * timer.
	 */
	private static BatchEventReporter instance;
	/**
	 * Callers add events while the timer thread sends them: each add and each send with its clear
	 * hold the list's lock.
	 */
	private Vector<Map<String, String>> batchEvents = new Vector<>();
	/**
	 * Size at which addEvent sends without waiting for the timer.
	 */
	private final int maxBatchSize = 30;

	public static BatchEventReporter getInstance() {
		if (instance == null) {
			instance = new BatchEventReporter();
		}
		return instance;
	}

	public BatchEventReporter() {
		// The first run comes 60 seconds after construction, then one every 60 seconds. Holding
		// the list's lock means no event added between the send and the clear is lost.
		ThreadPoolManager.getInstance().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				synchronized (batchEvents) {
					if (sendBatch()) {
						batchEvents.clear();
					}
				}
			}
		}, 60L, 60L, TimeUnit.SECONDS);
	}

	public String rsaEncrypt(String data) {
		try {
			// The key is embedded in the code; only the holder of the matching private key can
			// recover the AES secret.
			String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5Z5t/8sZI6c8zLnKHrBwGj30Ifb+Z124l2z1/ZheUn6XCFVz5cwVpv8TH8Ls91w8tXohFuSYbaaCp2SGoiNEyFKDuJhJ8KSBMNKri7Oo+a2xQggJi3JxYjbB/lbDNgAUgsDbQl9LHrXasdt1HViXRNVrS6imDYAud1DsuL5uxelbHtahLQNG73Z70RvTjzJZsc8JjetTmtc2SnnIvBPHdr6sOghq8WO0DrjDLrNRTxjo2powZCEvMbLYPArgx+RsLe2hT1X70p5JB81d6bJ0DxTzIBJjjv3sHCcfQjGESQKNOdGaMCVTxcz1NlwUJw0fTWJW4jjqF+wM8AmQdGOZRwIDAQAB";
			// getBytes uses the platform default charset.
			byte[] encrypted = RSA.encryptByRSAPublicKey(data.getBytes(), publicKey);
			return Base64.encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string marks failure; sendBatch checks for it and then keeps the events.
		return "";
	}

	public String aesEncrypt(String data, String secret) {
		try {
			byte[] encrypted = AES.encryptByAES(data, secret);
			return Base64.encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same failure convention as rsaEncrypt.
		return "";
	}

	public void addEvent(Map<String, String> eventParams) {
		// The marker is removed from the caller's own map, not a copy, so it is not sent inside
		// the batch.
		eventParams.remove("galvafen_data_type");
		synchronized (batchEvents) {
			batchEvents.add(eventParams);
			// A failed send keeps the events, so the list can pass 30. Each later add then retries
			// until a send succeeds.
			if (batchEvents.size() >= maxBatchSize) {
				if (sendBatch()) {
					batchEvents.clear();
				}
			}
		}
	}

	/**
	 * Encrypts the pending events with a fresh AES key, itself RSA encrypted,
	 * and queues the request for sending.
	 */
	public boolean sendBatch() {
		try {
			// With nothing pending, no empty record is stored and callers have nothing to clear.
			if (batchEvents.size() == 0) {
				return false;
			}
			Map<String, Object> batchRequest = new HashMap<>();
			batchRequest.put("common", ReportParamBuilder.buildBasicParams());
			// The live list is serialized on the next line, while callers still hold its lock, so
			// the JSON matches exactly what they clear.
			batchRequest.put("data", batchEvents);
			String batchJson = JSON.toJSONString(batchRequest);
			LogUtils.d("batchEvent:" + batchJson);
			// A new key is made for each batch, and its RSA-encrypted form travels with the data.
			String secret = AES.getSecretKey(16);
			String encryptedData = aesEncrypt(batchJson, secret);
			String encryptedSecret = rsaEncrypt(secret);
			// If either encryption failed, false keeps the events for the next attempt.
			if (StringUtils.isEmpty(encryptedData, encryptedSecret)) {
				return false;
			}
			Map<String, String> encryptedRequest = new HashMap<>();
			encryptedRequest.put("ic", "Tracks");
			encryptedRequest.put("secret", encryptedSecret);
			encryptedRequest.put("data", encryptedData);
			// The target URL is stored inside the record; ReportSendScheduler removes it before
			// posting and posts to it.
			encryptedRequest.put("url", Constant.DATA.URL.REPORT_GENEROUS);
			DatabaseManager.getInstance().getReportDao().insert(JSON.toJSONString(encryptedRequest));
			// True means the record is stored locally, not that the server has received it.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * GameData.onPause calls this, so pending events are stored on each pause.
	 */
	public void flushBatch() {
		synchronized (batchEvents) {
			if (sendBatch()) {
				batchEvents.clear();
			}
		}
	}
}
