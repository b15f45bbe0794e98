// Stand-in for the Drive v3 client: no Drive server can be had here, so files are kept on this
// machine under the folder named by the system property "drive.standin.dir" (default
// <java.io.tmpdir>/drive-standin), one folder per selected account and one per file id, holding
// "content" and "meta.properties" (name, space, created). Lists come newest first.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.UUID;

public class Drive {

    private final String account;

    Drive(String account) {
        this.account = account;
    }

    public Files files() {
        return new Files();
    }

    private java.io.File accountDir() throws IOException {
        // Errors here are plain IOExceptions whose message starts with an HTTP status, whereas the
        // real client throws GoogleJsonResponseException carrying the server's error.
        if (account == null)
            throw new IOException("401 Unauthorized: no account selected");
        String root = System.getProperty("drive.standin.dir",
                new java.io.File(System.getProperty("java.io.tmpdir"), "drive-standin").getPath());
        return new java.io.File(root, account);
    }

    private java.io.File fileDir(String fileId) throws IOException {
        if (fileId == null)
            throw new NullPointerException("Required parameter fileId must be specified.");
        java.io.File dir = new java.io.File(accountDir(), fileId);
        if (!fileId.matches("[A-Za-z0-9_-]+") || !new java.io.File(dir, "meta.properties").isFile())
            throw new IOException("404 File not found: " + fileId);
        return dir;
    }

    private static Properties readMeta(java.io.File dir) throws IOException {
        Properties meta = new Properties();
        try (InputStream in = new FileInputStream(new java.io.File(dir, "meta.properties"))) {
            meta.load(in);
        }
        return meta;
    }

    public class Files {

        public Create create(File metadata, AbstractInputStreamContent content) {
            return new Create(metadata, content);
        }

        public List list() {
            return new List();
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        public class Create {

            private final File metadata;
            private final AbstractInputStreamContent content;

            Create(File metadata, AbstractInputStreamContent content) {
                this.metadata = metadata;
                this.content = content;
            }

            public File execute() throws IOException {
                String id = UUID.randomUUID().toString().replace("-", "");
                java.io.File dir = new java.io.File(accountDir(), id);
                if (!dir.mkdirs())
                    throw new IOException("Cannot create " + dir);
                try (InputStream in = content.getInputStream()) {
                    java.nio.file.Files.copy(in, new java.io.File(dir, "content").toPath());
                }
                // Only the name and an appDataFolder parent are kept from the metadata; other
                // fields such as the MIME type or other parents are dropped.
                boolean appData = metadata.getParents() != null && metadata.getParents().contains("appDataFolder");
                Properties meta = new Properties();
                meta.setProperty("name", metadata.getName() == null ? "Untitled" : metadata.getName());
                meta.setProperty("space", appData ? "appDataFolder" : "drive");
                meta.setProperty("created", Long.toString(System.currentTimeMillis()));
                try (OutputStream out = new FileOutputStream(new java.io.File(dir, "meta.properties"))) {
                    meta.store(out, null);
                }
                // The result carries only id and name, while the Drive API by default also returns
                // kind and mimeType.
                return new File().setId(id).setName(meta.getProperty("name"));
            }
        }

        /** Gives id and name of each file, whatever fields are asked for. */
        public class List {

            private String spaces = "drive";

            public List setSpaces(String spaces) {
                this.spaces = spaces;
                return this;
            }

            public List setFields(String fields) {
                return this;
            }

            /** Lists always come newest first, the order that "createdTime desc" asks for. */
            public List setOrderBy(String orderBy) {
                return this;
            }

            /**
             * All matches come back in one list with no page token, whereas the Drive API returns
             * results in pages.
             */
            public FileList execute() throws IOException {
                java.util.List<String> wanted = Arrays.asList(spaces.split(","));
                java.util.List<Properties> found = new ArrayList<>();
                java.io.File[] dirs = accountDir().listFiles();
                for (java.io.File dir : dirs == null ? new java.io.File[0] : dirs) {
                    Properties meta;
                    try {
                        meta = readMeta(dir);
                    } catch (FileNotFoundException e) {
                        continue;
                    }
                    meta.setProperty("id", dir.getName());
                    if (wanted.contains(meta.getProperty("space")))
                        found.add(meta);
                }
                found.sort(Comparator.comparing((Properties m) -> Long.valueOf(m.getProperty("created"))).reversed());
                java.util.List<File> files = new ArrayList<>();
                for (Properties meta : found)
                    files.add(new File().setId(meta.getProperty("id")).setName(meta.getProperty("name")));
                return new FileList().setFiles(files);
            }
        }

        public class Get {

            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                java.nio.file.Files.copy(new java.io.File(fileDir(fileId), "content").toPath(), out);
            }
        }

        public class Delete {

            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            public Void execute() throws IOException {
                java.io.File dir = fileDir(fileId);
                new java.io.File(dir, "meta.properties").delete();
                new java.io.File(dir, "content").delete();
                if (!dir.delete())
                    throw new IOException("Cannot delete " + dir);
                return null;
            }
        }
    }

    public static class Builder {

        private final HttpRequestInitializer initializer;

        /**
         * The transport and JSON factory are dropped; only the credential's selected account is
         * used, as the folder name.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            this.initializer = initializer;
        }

        public Drive build() {
            return new Drive(initializer instanceof GoogleAccountCredential
                    ? ((GoogleAccountCredential) initializer).getSelectedAccountName() : null);
        }
    }
}
