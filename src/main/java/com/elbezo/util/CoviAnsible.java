/*
 * Runs an Ansible playbook on a remote host over SSH and condenses its play recap into a JSON
 * summary. runPlaybook connects with SSHConnector, runs one ansible-playbook command and
 * disconnects. It then adds up the ok, changed, unreachable and failed counters of every recap
 * line and stores the totals, with an OK or ERROR status, through ElbeZoUtils.setJson. Any
 * exception is logged through CoviLog and yields null. main runs one fixed playbook with the class
 * constants and prints the result.
 */
package com.elbezo.util;

import com.elbezo.logs.CoviLog;

import org.json.JSONObject;

public class CoviAnsible {

	private static final String USERNAME = "usuario.demo";

	private static final String HOST = "203.0.113.10";

	private static final int PORT = 22;

	private static final String PASSWORD = "CHANGE_ME";
		
	public static void main(String[] args) {
		JSONObject prueba = CoviAnsible.runPlaybook(CoviAnsible.USERNAME, CoviAnsible.PASSWORD, CoviAnsible.HOST, CoviAnsible.PORT, "/home/usuario.demo/ansible/AdminProys/centos_7_DEV_AdminProys_main.yml");
		System.out.println(prueba);
		System.exit(0);
	}
	
	public static JSONObject runPlaybook(String pUser, String pPass, String pHost, int pPort, String pRutaPlaybook) {
		JSONObject result = null;
		try {
			/**
			 *   - ok=5    changed=3    unreachable=0    failed=1    skipped=0    rescued=0    ignored=0
			 */
			SSHConnector sshConnector = new SSHConnector();
			sshConnector.connect(pUser, pPass, pHost, pPort);
			String sResult = sshConnector.executeCommand("ansible-playbook "+pRutaPlaybook);
			sshConnector.disconnect();
			
			// El resumen tiene una linea por host: los contadores de todas se suman
			int totalOk = 0, totalChanged = 0, totalUnreachable = 0, totalFailed = 0;
			int iOk = sResult.indexOf("ok=");
			// No "ok=" at all throws below, which lands in the catch.
			do {
				int iChanged = sResult.indexOf("changed=", iOk);
				int iUnreachable = sResult.indexOf("unreachable=", iOk);
				int iFailed = sResult.indexOf("failed=", iOk);
			
				// El valor de failed termina en el primer espacio (le siguen skipped, rescued, ignored)
				int iFinFailed = iFailed;
				// Walking to the first whitespace keeps the later counters out of the failed
				// slice; otherwise "failed=1    skipped=0" would read as 10.
				while (iFinFailed < sResult.length() && !Character.isWhitespace(sResult.charAt(iFinFailed))) {
					iFinFailed++;
				}
			
				// Each slice runs from one key to the next, so "ok=5    changed=3" gives "ok=5
				// ", whose digits parse to 5; a key missing after iOk gives -1 and the substring
				// throws.
				String sOk = sResult.substring(iOk, iChanged);
				String sChanged = sResult.substring(iChanged, iUnreachable);
				String sUnreachable = sResult.substring(iUnreachable, iFailed);
				String sFailed = sResult.substring(iFailed, iFinFailed);
			
				totalOk += (int)CoviStringUtils.stringToLongIngonreCase(sOk);
				totalChanged += (int)CoviStringUtils.stringToLongIngonreCase(sChanged);
				totalUnreachable += (int)CoviStringUtils.stringToLongIngonreCase(sUnreachable);
				totalFailed += (int)CoviStringUtils.stringToLongIngonreCase(sFailed);
				// Searching from the end of the failed value skips the line just read; the loop
				// stops once no later "ok=" exists.
				iOk = sResult.indexOf("ok=", iFinFailed);
			} while (iOk >= 0);
			
			result = new JSONObject();
			ElbeZoUtils.setJson(result, "Ok", totalOk);
			ElbeZoUtils.setJson(result, "Changed", totalChanged);
			ElbeZoUtils.setJson(result, "Unreachable", totalUnreachable);
			ElbeZoUtils.setJson(result, "Failed", totalFailed);
			// Only failed hosts set ERROR and attach the raw output; unreachable hosts alone still
			// report OK.
			if(totalFailed > 0) {
				ElbeZoUtils.setJson(result, "status", "ERROR");
				ElbeZoUtils.setJson(result, "full_respuesta", sResult);
			}else {
				ElbeZoUtils.setJson(result, "status", "OK");
			}
			
		} catch (Exception ex) {
			CoviLog.escribirLogError(CoviAnsible.class, "CoviAnsible", ex);
		}
		return result;
	}
}
