/*
 * Runs CoviAnsible.runPlaybook end to end against an SSH server on localhost. The server accepts
 * one user and password pair and runs each command it receives as a local process. Each test
 * writes a playbook or inventory into a shared temporary folder and checks the JSON summary that
 * comes back. The server and folder are created once before all tests and the server is stopped
 * after them. Tests therefore share both and need distinct file names.
 */
package com.elbezo.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CoviAnsible.runPlaybook por SSH contra un servidor SSH de la prueba que ejecuta los comandos en
 * un shell local, con el ansible-playbook que instala .ci/servicios.
 */
public class CoviAnsibleTest {

	private static SshServer sshd;
	/**
	 * Holds the host key, every playbook and inventory, and the files those playbooks create.
	 */
	private static Path carpeta;

	@BeforeClass
	public static void iniciar() throws Exception {
		carpeta = Files.createTempDirectory("ansible");
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		// Port 0 lets the operating system pick a free port, which tests read back with
		// sshd.getPort() once the server has started.
		sshd.setPort(0);
		// The host key is generated on first use and stored in the temporary folder.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(carpeta.resolve("host.key")));
		// Only user "ansible" with password "clave" authenticates, and claveErradaNoConecta
		// depends on any other password being refused.
		sshd.setPasswordAuthenticator((usuario, clave, sesion) -> "ansible".equals(usuario) && "clave".equals(clave));
		// Each exec request runs as a process on this machine, so the ansible-playbook command
		// that runPlaybook sends runs locally.
		sshd.setCommandFactory(new ProcessShellCommandFactory());
		sshd.start();
	}

	@AfterClass
	public static void detener() throws Exception {
		sshd.stop();
	}

	private static String playbook(String nombre, String tarea) throws Exception {
		File archivo = carpeta.resolve(nombre).toFile();
		// The header plays against localhost with a local connection and no fact gathering, so
		// tarea must be YAML list items indented four spaces to sit under tasks.
		Files.write(archivo.toPath(), ("- hosts: localhost\n  connection: local\n  gather_facts: false\n  tasks:\n" + tarea).getBytes());
		return archivo.getPath();
	}

	@Test
	public void playbookConCambios() throws Exception {
		String destino = carpeta.resolve("creado.txt").toString();
		// The copy task creates the file and counts as changed, and /bin/true counts as ok but
		// unchanged through changed_when, which gives Ok 2, Changed 1 and Failed 0.
		JSONObject r = CoviAnsible.runPlaybook("ansible", "clave", "localhost", sshd.getPort(), playbook("ok.yml",
				"    - copy:\n        content: hola\n        dest: " + destino + "\n    - command: /bin/true\n      changed_when: false\n"));
		assertEquals(r.toString(), "OK", r.getString("status"));
		assertEquals(2, r.getInt("Ok"));
		assertEquals(1, r.getInt("Changed"));
		assertEquals(0, r.getInt("Failed"));
		assertEquals("hola", new String(Files.readAllBytes(new File(destino).toPath())));
	}

	@Test
	public void playbookConTareaFallida() throws Exception {
		// /bin/false exits non-zero, so the single task fails and the raw output kept in
		// full_respuesta still holds the recap.
		JSONObject r = CoviAnsible.runPlaybook("ansible", "clave", "localhost", sshd.getPort(), playbook("falla.yml", "    - command: /bin/false\n"));
		assertEquals("ERROR", r.getString("status"));
		assertEquals(1, r.getInt("Failed"));
		assertTrue(r.getString("full_respuesta").contains("PLAY RECAP"));
	}

	@Test
	public void sumaElResumenDeVariosHosts() throws Exception {
		File inventario = carpeta.resolve("hosts.ini").toFile();
		Files.write(inventario.toPath(), "a ansible_connection=local\nb ansible_connection=local\n".getBytes());
		File juego = carpeta.resolve("varios.yml").toFile();
		Files.write(juego.toPath(), "- hosts: all\n  gather_facts: false\n  tasks:\n    - command: /bin/false\n      when: inventory_hostname == 'b'\n".getBytes());
		// The last argument goes onto the command line as text, so an inventory option can come
		// before the playbook path. Host a skips the task and host b fails it, so the expected
		// Failed 1 is the recap counts added together (0 + 1).
		JSONObject r = CoviAnsible.runPlaybook("ansible", "clave", "localhost", sshd.getPort(), "-i " + inventario.getPath() + " " + juego.getPath());
		assertEquals(r.toString(), "ERROR", r.getString("status"));
		assertEquals(1, r.getInt("Failed"));
	}

	@Test
	public void claveErradaNoConecta() {
		// With a rejected password the call is expected to return null rather than throw, and the
		// playbook path is never used.
		assertNull(CoviAnsible.runPlaybook("ansible", "otra", "localhost", sshd.getPort(), "no.yml"));
	}
}
