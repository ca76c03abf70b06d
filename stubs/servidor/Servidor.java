// Stand-in for the app's web server, which can't be had: a small working replacement of the PHP
// pages that the app calls on its four example hosts (www.app-server.example,
// www.appserver.example, www.moneyapp.example, www.vendor.example), over HTTPS on 127.0.0.1:443.
// Single-file launch, JDK only:   java stubs/servidor/Servidor.java [folder]   (default target/servidor)
// At its start it makes, in that folder (nothing of it is committed):
//   clave.p12      key pair for the four names (keytool -genkeypair -ext SAN=dns:...)
//   confianza.p12  trust store holding that certificate (password "changeit")
//   hosts          hosts file mapping the four names to 127.0.0.1
// The app reaches it when its JVM runs with -Djdk.net.hosts.file=<folder>/hosts and
// -Djavax.net.ssl.trustStore=<folder>/confianza.p12 (see pom.xml, surefire argLine).
// Data lives in <folder>/datos: usuarios.txt (id, e-mail, MD5 password), codigos_reset.txt, the
// mail that would be sent (correo/<address>.txt), the users' files (User_files/...), the error
// reports (errores.txt) and each user's synchronised rows (sync/<id>.txt).
// Endpoints: a map "host + path" -> handler (RUTAS, filled in registrar()); add new ones there.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class Servidor {

	static final String[] HOSTS = {"www.app-server.example", "www.appserver.example", "www.moneyapp.example", "www.vendor.example"};
	static final String PROGRAMA = "MoneyMe";
	static final String BASE = "/PHPs/" + PROGRAMA + "/";
	static final String ARCHIVOS = BASE + "ARCHIVOS/User_files/";
	// Same fixed credential as Mis_funciones.getCredentials() in the app
	static final String CREDENCIAL = "Basic " + Base64.getEncoder().encodeToString("app:CHANGE_ME_WEB_PASSWORD".getBytes(StandardCharsets.ISO_8859_1));
	static final String CLAVE_ALMACEN = "changeit";

	/** A page: gets the form fields of the POST, returns the reply text. */
	interface Pagina {
		String responder(Map<String, String> campos) throws Exception;
	}

	static final Map<String, Pagina> RUTAS = new LinkedHashMap<>();
	static Path datos;
	static final SecureRandom azar = new SecureRandom();

	public static void main(String[] args) throws Exception {
		Path carpeta = Path.of(args.length > 0 ? args[0] : "target/servidor").toAbsolutePath();
		datos = carpeta.resolve("datos");
		Files.createDirectories(datos);
		SSLContext ssl = crearAlmacenes(carpeta);
		StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
		for (String h : HOSTS) hosts.append("127.0.0.1 ").append(h).append('\n');
		Files.writeString(carpeta.resolve("hosts"), hosts.toString());

		registrar();
		HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servidor.createContext("/", Servidor::atender);
		servidor.setExecutor(Executors.newFixedThreadPool(4));
		servidor.start();
		System.out.println("Servidor escuchando en https://127.0.0.1:443 (datos en " + datos + ")");
	}

	static void registrar() {
		RUTAS.put("www.appserver.example" + BASE + "Login/login.php", Servidor::login);
		RUTAS.put("www.appserver.example" + BASE + "Login/crear_usuario.php", Servidor::crearUsuario);
		RUTAS.put("www.appserver.example" + BASE + "Login/existe_usuario.php", Servidor::existeUsuario);
		RUTAS.put("www.app-server.example" + BASE + "Login/pedir_codigo_reset.php", Servidor::pedirCodigoReset);
		RUTAS.put("www.app-server.example" + BASE + "Login/canvi_de_paraula_entrada.php", Servidor::cambiarPassword);
		RUTAS.put("www.moneyapp.example" + BASE + "Upload/Subir_fichero.php", Servidor::subirFichero);
		RUTAS.put("www.moneyapp.example" + BASE + "Selects/Obtener_backups_online.php", Servidor::obtenerBackups);
		RUTAS.put("www.vendor.example" + BASE + "Upload/Notificar_errores.php", Servidor::notificarErrores);
		RUTAS.put("www.appserver.example" + BASE + "Login/eliminar_usuari.php", Servidor::eliminarCuenta);
		RUTAS.put("www.appserver.example" + BASE + "Sincronitza/Obtener_cuentas_y_estadisticas.php", Servidor::obtenerCuentas);
		RUTAS.put("www.appserver.example" + BASE + "Sincronitza/Subir_cambios.php", Servidor::subirCambios);
		RUTAS.put("www.appserver.example" + BASE + "Sincronitza/Descargar_cambios.php", Servidor::descargarCambios);
	}

	// ---------------------------------------------------------------- TLS

	static SSLContext crearAlmacenes(Path carpeta) throws Exception {
		Path clave = carpeta.resolve("clave.p12"), cert = carpeta.resolve("servidor.crt"), confianza = carpeta.resolve("confianza.p12");
		Files.deleteIfExists(clave);
		Files.deleteIfExists(cert);
		Files.deleteIfExists(confianza);
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
		keytool("-genkeypair", "-alias", "servidor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", clave.toString(), "-storepass", CLAVE_ALMACEN, "-keypass", CLAVE_ALMACEN);
		keytool("-exportcert", "-rfc", "-alias", "servidor", "-keystore", clave.toString(), "-storepass", CLAVE_ALMACEN, "-file", cert.toString());
		keytool("-importcert", "-noprompt", "-alias", "servidor", "-file", cert.toString(), "-storetype", "PKCS12",
				"-keystore", confianza.toString(), "-storepass", CLAVE_ALMACEN);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(clave)) {
			ks.load(in, CLAVE_ALMACEN.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, CLAVE_ALMACEN.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	static void keytool(String... argumentos) throws Exception {
		List<String> orden = new ArrayList<>();
		orden.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
		orden.addAll(Arrays.asList(argumentos));
		Process p = new ProcessBuilder(orden).redirectErrorStream(true).start();
		String salida = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IOException("keytool: " + salida);
	}

	// ---------------------------------------------------------------- HTTP

	static void atender(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "";
			if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
			String ruta = ex.getRequestURI().getPath();
			if (!CREDENCIAL.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				enviar(ex, 401, "No autorizado".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (ex.getRequestMethod().equals("GET") && host.equals("www.moneyapp.example") && ruta.startsWith(ARCHIVOS)) {
				Path fichero = datos.resolve("User_files").resolve(ruta.substring(ARCHIVOS.length())).normalize();
				if (fichero.startsWith(datos.resolve("User_files")) && Files.isRegularFile(fichero))
					enviar(ex, 200, Files.readAllBytes(fichero));
				else
					enviar(ex, 404, "No encontrado".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Pagina pagina = RUTAS.get(host + ruta);
			if (pagina == null || !ex.getRequestMethod().equals("POST")) {
				enviar(ex, 404, "No encontrado".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String respuesta;
			synchronized (Servidor.class) {
				respuesta = pagina.responder(leerFormulario(ex));
			}
			System.out.println(host + ruta + " -> " + (respuesta.length() > 80 ? respuesta.substring(0, 80) + "..." : respuesta));
			enviar(ex, 200, respuesta.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			enviar(ex, 500, "ERROR".getBytes(StandardCharsets.UTF_8));
		}
	}

	static void enviar(HttpExchange ex, int codigo, byte[] cuerpo) throws IOException {
		ex.sendResponseHeaders(codigo, cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	/** application/x-www-form-urlencoded body, in the charset its Content-Type names (ISO-8859-1 by default). */
	static Map<String, String> leerFormulario(HttpExchange ex) throws IOException {
		Charset juego = StandardCharsets.ISO_8859_1;
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		if (tipo != null && tipo.toLowerCase().contains("charset="))
			juego = Charset.forName(tipo.substring(tipo.toLowerCase().indexOf("charset=") + 8).trim());
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> campos = new LinkedHashMap<>();
		for (String par : cuerpo.split("&")) {
			if (par.isEmpty()) continue;
			int igual = par.indexOf('=');
			String nombre = igual < 0 ? par : par.substring(0, igual);
			String valor = igual < 0 ? "" : par.substring(igual + 1);
			campos.put(URLDecoder.decode(nombre, juego), URLDecoder.decode(valor, juego));
		}
		return campos;
	}

	static String campo(Map<String, String> campos, String nombre) {
		String v = campos.get(nombre);
		return v == null ? "" : v.trim();
	}

	// ---------------------------------------------------------------- users

	/** A row of usuarios.txt: id, e-mail, MD5 of the password. */
	static class Usuario {
		int id;
		String email, md5;
	}

	static List<Usuario> leerUsuarios() throws IOException {
		List<Usuario> lista = new ArrayList<>();
		Path f = datos.resolve("usuarios.txt");
		if (!Files.exists(f)) return lista;
		for (String linea : Files.readAllLines(f, StandardCharsets.UTF_8)) {
			String[] c = linea.split("\t");
			if (c.length < 3) continue;
			Usuario u = new Usuario();
			u.id = Integer.parseInt(c[0]);
			u.email = c[1];
			u.md5 = c[2];
			lista.add(u);
		}
		return lista;
	}

	static void guardarUsuarios(List<Usuario> lista) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Usuario u : lista) sb.append(u.id).append('\t').append(u.email).append('\t').append(u.md5).append('\n');
		Files.writeString(datos.resolve("usuarios.txt"), sb.toString(), StandardCharsets.UTF_8);
	}

	static Usuario buscar(List<Usuario> lista, String email) {
		for (Usuario u : lista) if (u.email.equalsIgnoreCase(email)) return u;
		return null;
	}

	/** The user whose e-mail and MD5 password are usuario_mm and password_mm, or null. */
	static Usuario autenticar(Map<String, String> campos) throws IOException {
		Usuario u = buscar(leerUsuarios(), campo(campos, "usuario_mm"));
		if (u == null || !u.md5.equalsIgnoreCase(campo(campos, "password_mm"))) return null;
		return u;
	}

	static Path carpetaUsuario(Usuario u, String subcarpeta) throws IOException {
		Path p = datos.resolve("User_files").resolve(u.id + "-" + PROGRAMA + "_copies").resolve(subcarpeta);
		Files.createDirectories(p);
		return p;
	}

	// Login/login.php: usuario_mm, password_mm -> the numeric user id, or PASSWORD_INCORRECTO
	static String login(Map<String, String> campos) throws Exception {
		Usuario u = autenticar(campos);
		return u == null ? "PASSWORD_INCORRECTO" : Integer.toString(u.id);
	}

	// Login/crear_usuario.php: usuario_mm, password_mm (MD5) -> CORRECTO, USUARIO_YA_EXISTE or ERROR
	static String crearUsuario(Map<String, String> campos) throws Exception {
		String email = campo(campos, "usuario_mm"), md5 = campo(campos, "password_mm");
		if (email.isEmpty() || md5.isEmpty() || email.contains("\t")) return "ERROR";
		List<Usuario> lista = leerUsuarios();
		if (buscar(lista, email) != null) return "USUARIO_YA_EXISTE";
		Usuario u = new Usuario();
		u.id = 1;
		for (Usuario otro : lista) u.id = Math.max(u.id, otro.id + 1);
		u.email = email;
		u.md5 = md5.toLowerCase();
		lista.add(u);
		guardarUsuarios(lista);
		return "CORRECTO";
	}

	// Login/existe_usuario.php: usuario_mm -> EXISTE or NO EXISTE
	static String existeUsuario(Map<String, String> campos) throws Exception {
		return buscar(leerUsuarios(), campo(campos, "usuario_mm")) == null ? "NO EXISTE" : "EXISTE";
	}

	// ---------------------------------------------------------------- password reset

	static Map<String, String> leerCodigos() throws IOException {
		Map<String, String> codigos = new LinkedHashMap<>();
		Path f = datos.resolve("codigos_reset.txt");
		if (!Files.exists(f)) return codigos;
		for (String linea : Files.readAllLines(f, StandardCharsets.UTF_8)) {
			String[] c = linea.split("\t");
			if (c.length == 2) codigos.put(c[0].toLowerCase(), c[1]);
		}
		return codigos;
	}

	static void guardarCodigos(Map<String, String> codigos) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : codigos.entrySet()) sb.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
		Files.writeString(datos.resolve("codigos_reset.txt"), sb.toString(), StandardCharsets.UTF_8);
	}

	/** No mail can be sent: the message goes to correo/<address>.txt (rewritten on each send). */
	static Path correo(String email) {
		return datos.resolve("correo").resolve(email.toLowerCase().replaceAll("[^a-z0-9@._-]", "_") + ".txt");
	}

	// Login/pedir_codigo_reset.php: android_email, sujeto, texto, str_codigo_conf, explicacion_inicial
	// -> EMAIL_OK (code made and mailed), EMAIL_YA_HABIA_SIDO_ENV (a code is still pending),
	//    USUARIO_NO_EXISTE, ERROR_CONEXION (the mail could not be written)
	static String pedirCodigoReset(Map<String, String> campos) throws Exception {
		Usuario u = buscar(leerUsuarios(), campo(campos, "android_email"));
		if (u == null) return "USUARIO_NO_EXISTE";
		Map<String, String> codigos = leerCodigos();
		if (codigos.containsKey(u.email.toLowerCase())) return "EMAIL_YA_HABIA_SIDO_ENV";
		String codigo = String.format("%06d", azar.nextInt(1000000));
		String mensaje = "Para: " + u.email + "\nAsunto: " + campo(campos, "sujeto") + "\n\n"
				+ campo(campos, "explicacion_inicial") + "\n" + campo(campos, "texto") + "\n"
				+ campo(campos, "str_codigo_conf") + ": " + codigo + "\n";
		try {
			Files.createDirectories(datos.resolve("correo"));
			Files.writeString(correo(u.email), mensaje, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "ERROR_CONEXION";
		}
		codigos.put(u.email.toLowerCase(), codigo);
		guardarCodigos(codigos);
		return "EMAIL_OK";
	}

	// Login/canvi_de_paraula_entrada.php: android_email, codi_confirmacio, nova_contrasena (plain)
	// -> CORRECTEE (password changed, code used up), CODIGO_INCORRECTO, USUARIO_NO_EXISTE
	static String cambiarPassword(Map<String, String> campos) throws Exception {
		List<Usuario> lista = leerUsuarios();
		Usuario u = buscar(lista, campo(campos, "android_email"));
		if (u == null) return "USUARIO_NO_EXISTE";
		Map<String, String> codigos = leerCodigos();
		String codigo = codigos.get(u.email.toLowerCase());
		if (codigo == null || !codigo.equals(campo(campos, "codi_confirmacio"))) return "CODIGO_INCORRECTO";
		String nueva = campos.get("nova_contrasena");
		if (nueva == null || nueva.trim().isEmpty()) return "ERROR";
		u.md5 = md5(nueva);
		guardarUsuarios(lista);
		codigos.remove(u.email.toLowerCase());
		guardarCodigos(codigos);
		return "CORRECTEE";
	}

	static String md5(String texto) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	// ---------------------------------------------------------------- users' files

	// Upload/Subir_fichero.php: usuario_mm, password_mm, tipo (BACKUP or ADJUNTO), nombre_archivo,
	// archivo (Base64) -> CORRECTO, PASSWORD_INCORRECTO or ERROR. Backups are then served at
	// ARCHIVOS/User_files/<id>-<programa>_copies/Backups/<nombre_archivo>.
	static String subirFichero(Map<String, String> campos) throws Exception {
		Usuario u = autenticar(campos);
		if (u == null) return "PASSWORD_INCORRECTO";
		String tipo = campo(campos, "tipo"), nombre = campo(campos, "nombre_archivo");
		if (nombre.isEmpty() || nombre.contains("/") || nombre.contains("\\") || nombre.startsWith(".")) return "ERROR";
		String subcarpeta = tipo.equals("BACKUP") ? "Backups" : tipo.equals("ADJUNTO") ? "Adjuntos" : null;
		if (subcarpeta == null) return "ERROR";
		byte[] contenido = Base64.getMimeDecoder().decode(campo(campos, "archivo"));
		Files.write(carpetaUsuario(u, subcarpeta).resolve(nombre), contenido);
		return "CORRECTO";
	}

	// Selects/Obtener_backups_online.php: usuario_mm, password_mm -> JSON [{ID, NOMBRE_ARCHIVO}]
	// newest first; VACIO when there is none; the program name when the login fails.
	static String obtenerBackups(Map<String, String> campos) throws Exception {
		Usuario u = autenticar(campos);
		if (u == null) return PROGRAMA;
		File[] ficheros = carpetaUsuario(u, "Backups").toFile().listFiles(File::isFile);
		if (ficheros == null || ficheros.length == 0) return "VACIO";
		Arrays.sort(ficheros, Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < ficheros.length; i++) {
			if (i > 0) json.append(',');
			json.append("{\"ID\":").append(i + 1).append(",\"NOMBRE_ARCHIVO\":").append(Json.texto(ficheros[i].getName())).append('}');
		}
		return json.append(']').toString();
	}

	// ---------------------------------------------------------------- error reports

	// Upload/Notificar_errores.php: json = [{ANDROID_ID,PARAULA_CLAU,VERSION,PROGRAMA,VERSION_PROGRAMA},
	// {ID,FECHA_ERROR,TIPO,DESCRIPCION}...] -> CORRECTO (appended to errores.txt) or ERROR
	static String notificarErrores(Map<String, String> campos) throws Exception {
		Object leido;
		try {
			leido = Json.leer(campo(campos, "json"));
		} catch (IllegalArgumentException e) {
			return "ERROR";
		}
		if (!(leido instanceof List) || ((List<?>) leido).isEmpty()) return "ERROR";
		List<?> filas = (List<?>) leido;
		if (!(filas.get(0) instanceof Map)) return "ERROR";
		Map<?, ?> cabecera = (Map<?, ?>) filas.get(0);
		String recibido = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < filas.size(); i++) {
			if (!(filas.get(i) instanceof Map)) return "ERROR";
			Map<?, ?> f = (Map<?, ?>) filas.get(i);
			sb.append(recibido).append('\t').append(limpio(cabecera.get("ANDROID_ID"))).append('\t')
					.append(limpio(cabecera.get("PROGRAMA"))).append('\t').append(limpio(cabecera.get("VERSION_PROGRAMA"))).append('\t')
					.append(limpio(f.get("ID"))).append('\t').append(limpio(f.get("FECHA_ERROR"))).append('\t')
					.append(limpio(f.get("TIPO"))).append('\t').append(limpio(f.get("DESCRIPCION"))).append('\n');
		}
		Files.writeString(datos.resolve("errores.txt"), sb.toString(), StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "CORRECTO";
	}

	static String limpio(Object o) {
		return o == null ? "" : o.toString().replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	// ---------------------------------------------------------------- synchronised accounts

	/** A synchronised row: table, id, account, server time of its last change, columns as JSON ("" once deleted). */
	static class Fila {
		String tabla, id, cuenta, hora, datos;
	}

	static String ahora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Path ficheroSync(Usuario u) throws IOException {
		Files.createDirectories(datos.resolve("sync"));
		return datos.resolve("sync").resolve(u.id + ".txt");
	}

	/** The user's rows by table and id (sync/<id>.txt, one tab-separated line per row). */
	static Map<String, Fila> leerFilas(Usuario u) throws IOException {
		Map<String, Fila> filas = new LinkedHashMap<>();
		Path f = ficheroSync(u);
		if (!Files.exists(f)) return filas;
		for (String linea : Files.readAllLines(f, StandardCharsets.UTF_8)) {
			String[] c = linea.split("\t", -1);
			if (c.length < 5) continue;
			Fila fila = new Fila();
			fila.tabla = c[0];
			fila.id = c[1];
			fila.cuenta = c[2];
			fila.hora = c[3];
			fila.datos = c[4];
			filas.put(fila.tabla + "\t" + fila.id, fila);
		}
		return filas;
	}

	static void guardarFilas(Usuario u, Map<String, Fila> filas) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Fila f : filas.values())
			sb.append(f.tabla).append('\t').append(f.id).append('\t').append(f.cuenta).append('\t').append(f.hora).append('\t').append(f.datos).append('\n');
		Files.writeString(ficheroSync(u), sb.toString(), StandardCharsets.UTF_8);
	}

	// Sincronitza/Obtener_cuentas_y_estadisticas.php: usuario_mm, password_mm -> JSON [{_ID, NOMBRE,
	// CANTIDAD (today's balance as the app lists it: this year's opening balance from SALDOS_INICIALES,
	// plus this year's movements up to today, type 1 adding and type 0 subtracting), MONEDA}] of the
	// user's synchronised accounts; VACIO when there is none; the program name when the login fails.
	static String obtenerCuentas(Map<String, String> campos) throws Exception {
		Usuario u = autenticar(campos);
		if (u == null) return PROGRAMA;
		Map<String, Fila> filas = leerFilas(u);
		Map<String, Double> saldos = new LinkedHashMap<>();
		String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ano = hoy.substring(0, 4);
		for (Fila f : filas.values()) {
			if (f.datos.isEmpty()) continue;
			Map<?, ?> m = (Map<?, ?>) Json.leer(f.datos);
			if (f.tabla.equals("SALDOS_INICIALES") && ano.equals(String.valueOf(m.get("sald_ini_ano"))))
				saldos.merge(f.cuenta, Double.parseDouble(String.valueOf(m.get("sald_ini_valor"))), Double::sum);
			if (!f.tabla.equals("MOVIMENTS")) continue;
			String fecha = String.valueOf(m.get("mov_fecha")), tipo = String.valueOf(m.get("mov_tipo_mov"));
			if (fecha.compareTo(ano + "-01-01") < 0 || fecha.compareTo(hoy) > 0 || !tipo.matches("[01]")) continue;
			double cantidad = Double.parseDouble(String.valueOf(m.get("mov_cantidad")));
			saldos.merge(f.cuenta, tipo.equals("1") ? cantidad : -cantidad, Double::sum);
		}
		StringBuilder json = new StringBuilder("[");
		for (Fila f : filas.values()) {
			if (!f.tabla.equals("COMPTES") || f.datos.isEmpty()) continue;
			Map<?, ?> c = (Map<?, ?>) Json.leer(f.datos);
			if (json.length() > 1) json.append(',');
			json.append("{\"_ID\":").append(Json.texto(f.id)).append(",\"NOMBRE\":").append(Json.texto(limpio(c.get("nombre"))))
					.append(",\"CANTIDAD\":").append(Json.texto(String.format(Locale.US, "%.2f", saldos.getOrDefault(f.id, 0.0))))
					.append(",\"MONEDA\":").append(Json.texto(limpio(c.get("moneda")))).append('}');
		}
		return json.length() == 1 ? "VACIO" : json.append(']').toString();
	}

	// Login/eliminar_usuari.php: android_email, android_password (MD5), id_cuenta_del -> CORRECTO (the
	// account and all its rows are gone from the server), PASSWORD_INCORRECTO, or ERROR (no such account)
	static String eliminarCuenta(Map<String, String> campos) throws Exception {
		Usuario u = buscar(leerUsuarios(), campo(campos, "android_email"));
		if (u == null || !u.md5.equalsIgnoreCase(campo(campos, "android_password"))) return "PASSWORD_INCORRECTO";
		Map<String, Fila> filas = leerFilas(u);
		String cuenta = campo(campos, "id_cuenta_del");
		if (!filas.containsKey("COMPTES\t" + cuenta)) return "ERROR";
		filas.values().removeIf(f -> f.cuenta.equals(cuenta));
		guardarFilas(u, filas);
		return "CORRECTO";
	}

	// Sincronitza/Subir_cambios.php: usuario_mm, password_mm, id_cuenta, json = [{TABLA, ID, ACCION
	// (INSERTAR with DATOS, the row's columns, or ELIMINAR)}...] -> CORRECTO, PASSWORD_INCORRECTO or
	// ERROR. Each row is kept by table and id under the account, stamped with the server time.
	static String subirCambios(Map<String, String> campos) throws Exception {
		Usuario u = autenticar(campos);
		if (u == null) return "PASSWORD_INCORRECTO";
		String cuenta = campo(campos, "id_cuenta");
		Object leido;
		try {
			leido = Json.leer(campo(campos, "json"));
		} catch (IllegalArgumentException e) {
			return "ERROR";
		}
		if (cuenta.isEmpty() || !(leido instanceof List)) return "ERROR";
		Map<String, Fila> filas = leerFilas(u);
		String hora = ahora();
		for (Object o : (List<?>) leido) {
			if (!(o instanceof Map)) return "ERROR";
			Map<?, ?> cambio = (Map<?, ?>) o;
			Fila f = new Fila();
			f.tabla = limpio(cambio.get("TABLA"));
			f.id = limpio(cambio.get("ID"));
			f.cuenta = limpio(cuenta);
			f.hora = hora;
			if ("INSERTAR".equals(cambio.get("ACCION")) && cambio.get("DATOS") instanceof Map) f.datos = Json.escribir(cambio.get("DATOS"));
			else if ("ELIMINAR".equals(cambio.get("ACCION"))) f.datos = "";
			else return "ERROR";
			if (f.tabla.isEmpty() || f.id.isEmpty()) return "ERROR";
			filas.put(f.tabla + "\t" + f.id, f);
		}
		guardarFilas(u, filas);
		return "CORRECTO";
	}

	// Sincronitza/Descargar_cambios.php: usuario_mm, password_mm, id_cuenta, ult_sync (HORA of the last
	// download; "" for all) -> {"HORA": server time, "FILAS": [{TABLA, ID, DATOS}...]}: the account's rows
	// changed since ult_sync, DATOS null for a deleted one (with ult_sync "" only the live rows);
	// PASSWORD_INCORRECTO or ERROR.
	static String descargarCambios(Map<String, String> campos) throws Exception {
		Usuario u = autenticar(campos);
		if (u == null) return "PASSWORD_INCORRECTO";
		String cuenta = campo(campos, "id_cuenta"), desde = campo(campos, "ult_sync");
		if (cuenta.isEmpty()) return "ERROR";
		StringBuilder json = new StringBuilder("{\"HORA\":").append(Json.texto(ahora())).append(",\"FILAS\":[");
		boolean primera = true;
		for (Fila f : leerFilas(u).values()) {
			if (!f.cuenta.equals(cuenta) || f.hora.compareTo(desde) < 0 || (desde.isEmpty() && f.datos.isEmpty())) continue;
			if (!primera) json.append(',');
			primera = false;
			json.append("{\"TABLA\":").append(Json.texto(f.tabla)).append(",\"ID\":").append(Json.texto(f.id))
					.append(",\"DATOS\":").append(f.datos.isEmpty() ? "null" : f.datos).append('}');
		}
		return json.append("]}").toString();
	}

	// ---------------------------------------------------------------- JSON

	/** Minimal JSON: leer() gives Map (objects), List (arrays), String, Double, Boolean or null. */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		static Object leer(String s) {
			Json j = new Json(s);
			Object v = j.valor();
			j.blancos();
			if (j.i != s.length()) throw new IllegalArgumentException("JSON: sobra texto en " + j.i);
			return v;
		}

		/** Map, List, String, Double, Boolean or null back to JSON text. */
		static String escribir(Object v) {
			if (v == null) return "null";
			if (v instanceof String) return texto((String) v);
			StringBuilder sb = new StringBuilder();
			if (v instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
					sb.append(sb.length() == 0 ? "" : ",").append(texto(e.getKey().toString())).append(':').append(escribir(e.getValue()));
				return "{" + sb + "}";
			}
			if (v instanceof List) {
				for (Object o : (List<?>) v) sb.append(sb.length() == 0 ? "" : ",").append(escribir(o));
				return "[" + sb + "]";
			}
			return v.toString();
		}

		static String texto(String v) {
			StringBuilder sb = new StringBuilder("\"");
			for (char c : v.toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			return sb.append('"').toString();
		}

		void blancos() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		char ver() {
			blancos();
			if (i >= s.length()) throw new IllegalArgumentException("JSON: fin inesperado");
			return s.charAt(i);
		}

		void esperar(char c) {
			if (ver() != c) throw new IllegalArgumentException("JSON: se esperaba " + c + " en " + i);
			i++;
		}

		Object valor() {
			char c = ver();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				if (ver() == '}') { i++; return m; }
				do {
					String k = cadena();
					esperar(':');
					m.put(k, valor());
				} while (coma('}'));
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				if (ver() == ']') { i++; return l; }
				do l.add(valor()); while (coma(']'));
				return l;
			}
			if (c == '"') return cadena();
			for (String lit : new String[]{"true", "false", "null"}) {
				if (s.startsWith(lit, i)) {
					i += lit.length();
					return lit.equals("null") ? null : Boolean.valueOf(lit);
				}
			}
			int ini = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			try {
				return Double.valueOf(s.substring(ini, i));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("JSON: valor no válido en " + ini);
			}
		}

		boolean coma(char cierre) {
			char c = ver();
			i++;
			if (c == ',') return true;
			if (c == cierre) return false;
			throw new IllegalArgumentException("JSON: se esperaba , o " + cierre + " en " + (i - 1));
		}

		String cadena() {
			esperar('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (i >= s.length()) throw new IllegalArgumentException("JSON: cadena sin cerrar");
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') { sb.append(c); continue; }
				if (i >= s.length()) throw new IllegalArgumentException("JSON: cadena sin cerrar");
				char e = s.charAt(i++);
				switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						if (i + 4 > s.length()) throw new IllegalArgumentException("JSON: \\u incompleto");
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
						break;
					default: sb.append(e);
				}
			}
		}
	}
}
