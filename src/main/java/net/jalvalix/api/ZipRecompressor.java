package net.jalvalix.api;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Rewrites an APK as a smaller zip: some entries are kept whole and others emptied, chosen by name
 * and leading bytes, and a manifest entry is added last.
 */
final class ZipRecompressor {
	// Detect the presence of:
	// * Android-specific formats : DEX, XML
	// * "Universal" Zip format: zip
	// * Native code: ELF
	// * Database: SQLite

	final static byte[] DEX_MAGIC = { 'd', 'e', 'x', '\n', '0', '3', '5', 0 };
	/**
	 * All 16 bytes must match, so any header differing in one of them is not detected as Elf.
	 */
	final static byte[] ELF_MAGIC = { 0x7F, 'E', 'L', 'F', 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	final static byte[] SQLITE_MAGIC = { 'S', 'Q', 'L', 'i', 't', 'e', ' ', 'f', 'o', 'r', 'm', 'a',
			't', ' ', '3', 0 };

	final static byte[] XML_MAGIC = { '<', '?', 'x', 'm', 'l' };
	final static byte[] ZIP_MAGIC = { 'P', 'K', 3, 4 };

	// size limit (5 MB) used for entries and for recompressed embedded zips
	static final int MAX_SIZE_FOR_ZIP_RECOMPRESSION = 5 * 1024 * 1024;

	enum FileFormat {
		Elf, Dex, Zip, SQLite3, Xml, Unknown
	}

	/**
	 * Check whether sample starts with prefix
	 * 
	 * @param sample
	 *            The huge array of bytes
	 * @param prefix
	 *            The prefix
	 * @param prefixLen
	 *            The prefix len
	 * @return True if sample starts with prefix
	 */
	private static boolean matchesPrefix(byte[] sample, byte[] prefix, int prefixLen) {
		// Compares up to the shortest of prefixLen, the sample and the prefix. An empty sample
		// therefore matches every prefix.
		boolean match = true;
		for (int i = 0; match && (i < prefixLen) && (i < sample.length)
				&& (i < prefix.length); i++) {
			match = (sample[i] == prefix[i]);
		}
		return match;
	}

	/**
	 * Retrieve the format based on starting bytes. This function expects that the size of the
	 * sample is at least the maximum size of the prefixes
	 * 
	 * @param sample
	 *            The first bytes of the data
	 * @return File format, Unknown if no prefix matches
	 */
	public static FileFormat detectFormat(byte[] sample) {

		FileFormat ft = FileFormat.Unknown;

		// Checked in this order; the first match wins.
		if (matchesPrefix(sample, DEX_MAGIC, DEX_MAGIC.length)) {
			ft = FileFormat.Dex;
		} else if (matchesPrefix(sample, ELF_MAGIC, ELF_MAGIC.length)) {
			ft = FileFormat.Elf;
		} else if (matchesPrefix(sample, SQLITE_MAGIC, SQLITE_MAGIC.length)) {
			ft = FileFormat.SQLite3;
		} else if (matchesPrefix(sample, XML_MAGIC, XML_MAGIC.length)) {
			ft = FileFormat.Xml;
		} else if (matchesPrefix(sample, ZIP_MAGIC, ZIP_MAGIC.length)) {
			ft = FileFormat.Zip;
		}

		return ft;
	}

	/**
	 * Reads an Android .apk file and writes a reduced .zip of it, then closes the output.
	 * 
	 * @param inputStream
	 *            The InputStream to be analyzed
	 * @param outputStream
	 *            The OutputStream
	 * @param directory
	 *            The directory for temporary files, or null for the default one
	 * @throws Exception
	 *             File read/create exception
	 */
	public static void recompress(InputStream inputStream, OutputStream outputStream, File directory)
			throws Exception {
		// Always closes the output.
		recompress(inputStream, outputStream, true, directory);
	}

	/**
	 * Reads an Android .apk file and writes a reduced .zip of it, followed by a manifest entry
	 * 
	 * @param applicationInputStream
	 *            The InputStream to be analyzed
	 * @param applicationOutputStream
	 *            The OutputStream
	 * @param mustClose
	 *            Must the output stream be closed after the recompress procedure
	 * @param directory
	 *            The directory for temporary files, or null for the default one
	 * @throws Exception
	 *             File read/create exception
	 */
	public static void recompress(InputStream applicationInputStream,
			OutputStream applicationOutputStream, boolean mustClose, File directory)
			throws Exception {
		File inputTempFile;
		File outputTempFile;
		
		ZipInputStream zin = new ZipInputStream(applicationInputStream);
		ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(
				applicationOutputStream));
		ZipEntry ze;

		// Input file analysis
		while ((ze = zin.getNextEntry()) != null) {
			String name = ze.getName();

			// Do not copy existing manifests
			if (name.equals("._JalvalixManifest.xml")) {
				continue;
			}

			// Add new entry in zip output
			zout.putNextEntry(new ZipEntry(ze.getName()));

			long size = ze.getSize();
			// ZipEntry.getSize returns -1 when unknown, so such entries never count as over the
			// limit.
			boolean limitSizeExceeded = (size > MAX_SIZE_FOR_ZIP_RECOMPRESSION);
			byte[] buffer = new byte[1024];
			// Only this first chunk, up to 1024 bytes, is used for format detection. An empty
			// entry is written empty.
			int read = zin.read(buffer);

			if (read > 0) {
				// read 1K to detect the format
				FileFormat ft = detectFormat(buffer);

				// Zips, XML and SQLite within the limit are kept here, including
				// AndroidManifest.xml through its .xml suffix.
				if (!limitSizeExceeded
						&& ((name.endsWith(".arsc"))
						|| (name.endsWith(".xml"))
						|| (ft == FileFormat.Xml)
						|| (ft == FileFormat.SQLite3)
						|| (ft == FileFormat.Zip))
				) {
					// copied as is
					do {
						zout.write(buffer, 0, read);
					} while ((read = zin.read(buffer)) != -1);

				} else if (name.startsWith("META-INF/") || name.equals("AndroidManifest.xml")
						|| (ft == FileFormat.Dex)
						|| (ft == FileFormat.Elf)) {
					// writing verbatim binaries or encrypted stuff
					do {
						zout.write(buffer, 0, read);
					} while ((read = zin.read(buffer)) != -1);

				} else if (ft == FileFormat.Zip) {
					inputTempFile = null;
					outputTempFile = null;
					try {
						if (directory != null) {
							inputTempFile = File.createTempFile("zipFile1", ".zip", directory);
						} else {
							inputTempFile = File.createTempFile("zipFile1", ".zip");
						}

						if (directory != null) {
							outputTempFile = File.createTempFile("zipFile2", ".zip", directory);
						} else {
							outputTempFile = File.createTempFile("zipFile2", ".zip");
						}

						// writing the embedded zip content to a temporary file
						FileOutputStream fos = new FileOutputStream(inputTempFile);
						try {
							do {
								fos.write(buffer, 0, read);
							} while ((read = zin.read(buffer)) != -1);
						} finally {
							fos.close();
						}

						FileInputStream fis = null;
						fos = null;
						// recursively recompress the embedded zip file
						try {
							fis = new FileInputStream(inputTempFile);
							fos = new FileOutputStream(outputTempFile);
							// The two-argument overload closes fos; nested zips recurse again,
							// each level with its own temp files.
							recompress(fis, fos, directory);
						} finally {
							// cleaning
							if (fis != null)
								fis.close();
							if (fos != null)
								fos.close();
						}

						// keep the recompressed zip only if it is within the size limit
						if (outputTempFile.length() <= MAX_SIZE_FOR_ZIP_RECOMPRESSION) {
							FileInputStream res = new FileInputStream(
									outputTempFile);
							try {
								while ((read = res.read(buffer)) != -1) {
									zout.write(buffer, 0, read);
								}
							} finally {
								res.close();
							}
						}
					} catch (Exception e) {
						// failures on an embedded zip are ignored
					} finally {
						// Temp files are removed on success and on failure.
						if (inputTempFile != null)
							inputTempFile.delete();
						if (outputTempFile != null)
							outputTempFile.delete();
					}
				}
				// any other entry is left empty
			}
			// Entries from no branch, e.g. images or oversized XML, are closed empty.
			zout.closeEntry();
		}

		// Written after all entries; compressorVersion is 2.
		zout.putNextEntry(new ZipEntry("._JalvalixManifest.xml"));
		org.w3c.dom.Document manifest = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();
		Element root = manifest.createElement("manifest");
		manifest.appendChild(root);
		Element compressorVersion = manifest.createElement("property");
		compressorVersion.setAttribute("key", "compressorVersion");
		compressorVersion.appendChild(manifest.createTextNode(Integer
				.toString(2)));
		root.appendChild(compressorVersion);
		writeXml(manifest, zout);

		zout.closeEntry();
		// With mustClose false, zout and the caller's stream are left open.
		if (mustClose) {
			zout.close();
		} else {
			zout.finish();
			zout.flush();
		}

	}

	/**
	 * Copies any doctype ids into the output; the manifest built above has no doctype.
	 */
	private static void writeXml(Document document, OutputStream output)
			throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		DocumentType type = document.getDoctype();
		if (type != null) {
			String publicId = type.getPublicId();
			if (publicId != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
			}
			String systemId = type.getSystemId();
			if (systemId != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
			}
		}
		transformer.transform(new DOMSource(document), new StreamResult(output));
	}
}
