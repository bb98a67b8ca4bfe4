package de.seldadex.xmlpipe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command-line main class in its own JVM, as an operator starts it: this test's classpath,
 * the given working folder and environment variables. Output goes to files in the folder.
 */
public record ToolProcess(int exitCode, String out, String err) {

	public static ToolProcess run(final Path workDir, final Map<String, String> env, final Class<?> mainClass,
	    final String... args) throws Exception {
		final List<String> command = new java.util.ArrayList<>(List.of(
		    Path.of(System.getProperty("java.home"), "bin", "java").toString(),
		    "-cp", System.getProperty("java.class.path"), mainClass.getName()));
		command.addAll(List.of(args));
		final File out = workDir.resolve("stdout.txt").toFile();
		final File err = workDir.resolve("stderr.txt").toFile();
		final ProcessBuilder builder = new ProcessBuilder(command).directory(workDir.toFile())
		    .redirectOutput(out).redirectError(err);
		builder.environment().keySet().removeIf(name -> name.startsWith("DATABASE_"));
		builder.environment().putAll(env);
		final Process process = builder.start();
		if (!process.waitFor(3, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new IllegalStateException(mainClass.getName() + " did not end");
		}
		return new ToolProcess(process.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
	}
}
