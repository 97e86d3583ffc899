package com.elbezo.util;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Conexion SSH con usuario y contrasena para ejecutar comandos remotos.
 */
public class SSHConnector {

	private Session session;

	public SSHConnector() {
	}

	public void connect(String user, String password, String host, int port) throws JSchException {
		session = new JSch().getSession(user, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
	}

	/**
	 * Ejecuta el comando y devuelve toda su salida estandar cuando termina.
	 */
	public String executeCommand(String command) throws JSchException, IOException {
		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		channel.setCommand(command);
		InputStream salida = channel.getInputStream();
		channel.connect();
		String result = new String(salida.readAllBytes(), StandardCharsets.UTF_8);
		channel.disconnect();
		return result;
	}

	public void disconnect() {
		session.disconnect();
	}
}
