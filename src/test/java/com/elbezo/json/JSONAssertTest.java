package com.elbezo.json;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JSONAssertTest {

	@Test
	public void reconoceJson() {
		assertTrue(JSONAssert.isJSONObject("{\"a\":1}"));
		assertFalse(JSONAssert.isJSONObject("[1]"));
		assertTrue(JSONAssert.isJSONArray("[1]"));
		// null gives false for both checks rather than an exception.
		assertFalse(JSONAssert.isJSONArray(null));
		assertFalse(JSONAssert.isJSONObject(null));
	}

	@Test
	public void convierteJson() throws Exception {
		JSONArray arr = new JSONArray("[{\"a\":1},{\"b\":\"x\"}]");
		// All the objects are flattened into a single map, with values as strings.
		HashMap<String, String> mp = JSONAssert.getJsonToHashMap(arr);
		assertEquals("1", mp.get("a"));
		assertEquals("x", mp.get("b"));
		// Each key gets the given prefix.
		assertEquals("[p.a]", JSONAssert.getCamposObjectJson(new JSONObject("{\"a\":1}"), "p.") + "");
		// Keys are upper-cased; values are left unchanged.
		assertEquals("x", JSONAssert.keysUppercaseJSON(arr).getJSONObject(1).getString("B"));
		assertTrue(JSONAssert.isInJson(arr.getJSONObject(0), "a"));
	}
}
