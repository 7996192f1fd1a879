/*
 * Thin JSch wrappers for SFTP. connect opens a password-authenticated session and an sftp channel;
 * the other methods take that channel to list, upload, download or delete files. Each transfer
 * method first runs cd on the channel, so the remote working directory carries over between calls
 * on the same channel. Failures are printed and turned into false, or into a null channel for
 * connect.
 */
package com.Player.web.websocket;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

public class SFTPUtils {

    /**
     * Returns null if creating or connecting the session or opening the sftp channel throws, so
     * callers must check before use.
     */
    public static ChannelSftp connect(String host, int port, String username, String password) {
        Session sshSession = null;
        ChannelSftp channelSftp = null;
        try {
            JSch jsch = new JSch();
            sshSession = jsch.getSession(username, host, port);
            System.out.println("Session created.");
            sshSession.setPassword(password);
            Properties sshConfig = new Properties();
            sshConfig.put("StrictHostKeyChecking", "no");
            sshSession.setConfig(sshConfig);
            sshSession.connect();
            System.out.println("Session connected.");
            System.out.println("Opening Channel.");
            Channel channel = sshSession.openChannel("sftp");
            channel.connect();
            channelSftp = (ChannelSftp) channel;
            System.out.println("Connected to " + host + ".");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelSftp;
    }

    /**
     * Supplies a monitor that prints start and finish and never cancels, then delegates to the
     * five-argument download.
     */
    public static boolean download(String remoteFileDir, String remoteFileName, String localPath,  ChannelSftp sftp) {
        SftpProgressMonitor monitor = new SftpProgressMonitor() {
            public void init(int i, String s, String s1, long l) {
                System.out.println("STARTING: " + i + " " + s + " -> " + s1 + " total: " + l);
            }
            public boolean count(long l) {
                // true keeps the transfer going; false would cancel it after the first chunk.
                return true;
            }
            public void end() {
                System.out.println("\nFINISHED!");
            }
        };
        return download(remoteFileDir, remoteFileName, localPath, monitor, sftp);
    }

    /**
     * 列出远端文件系统路径下的文件
     * @param remote_path 远端路径
     * */
    public static Vector<ChannelSftp.LsEntry> listFiles(String remote_path, ChannelSftp sftp) throws SftpException {
        // Unlike the other helpers, this lets SftpException propagate instead of returning false.
        return sftp.ls(remote_path);
    }

    public boolean delete(String directory, String deleteFile, ChannelSftp sftp) {
        try {
            sftp.cd(directory);
            sftp.rm(deleteFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the file under its own name, not its path: uploadFile "/sdcard/a.jpg" lands as
     * "a.jpg" inside directory.
     */
    public boolean upload(String directory, String uploadFile, ChannelSftp sftp) {
        try {
            sftp.cd(directory);
            File file = new File(uploadFile);
            try (FileInputStream in = new FileInputStream(file)) {
                sftp.put(in, file.getName());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * localPath names the target file itself, which is created or overwritten. The stream closes
     * even when get throws, which then yields false.
     */
    public static boolean download(String remoteFileDir, String remoteFileName, String localPath, SftpProgressMonitor monitor, ChannelSftp sftp) {
        try {
            sftp.cd(remoteFileDir);
            File file = new File(localPath);
            try (FileOutputStream out = new FileOutputStream(file)) {
                sftp.get(remoteFileName, out, monitor);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
    }

}
