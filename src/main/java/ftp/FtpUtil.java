package ftp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

/**
 * FTP客户端操作的简化例子
 */
 
class FtpUtil 
{
    //连接，登陆，二进制工作模式用FTPClient
    FtpClient ftpClient=new FtpClient();
    //记录返回信息
    String totalstr="";
	
    /**
     * These fields are shared by every method. str holds the last server reply read, and totalstr
     * collects every reply and message in order.
     */
    String sServer = "";
    String sUser = "";
    String sPassword = "";
    int ch;
    String str;
    /**
     * in, getfile and putfile hold the data stream of the current transfer, so one FtpUtil carries
     * one transfer at a time.
     */
    TelnetInputStream in;
    TelnetInputStream getfile;        //下载文件用
    TelnetOutputStream putfile;       //上传文件用
    byte[] bt;

    public String getSPassword(){
        return sPassword;
    }
    public void setSPassword(String password){
        this.sPassword = password;
    }
    public String getSServer(){
        return sServer;
    }
    public void setSServer(String server){
        this.sServer = server;
    }
    public String getSUser(){
        return sUser;
    }
    public void setSUser(String user){
        this.sUser = user;
    }
    
    public void setLoginInfo(String strServerIp, String strUser, String strPasswd){
        this.sServer = strServerIp;
        this.sUser = strUser;
        this.sPassword = strPasswd;
    }
    
    /**
     * The steps depend on each other. Login needs the open connection, and binary mode is
     * requested only after login.
     */
    public void connect() throws IOException {
        ftpClient.openServer(sServer);
        str=ftpClient.getResponseString();
	System.out.println(str);
	totalstr=totalstr + str;
	
        ftpClient.login(sUser, sPassword);
        str=ftpClient.getResponseString();
	System.out.println(str);
	totalstr=totalstr + str;
	
        ftpClient.binary();
        str=ftpClient.getResponseString();
	System.out.println(str);
	totalstr=totalstr + str;
    }
    
    //列出当前工作目录
    public void list() throws IOException {
        // The listing is read byte by byte until end of stream, and each byte is cast to one char.
        StringBuffer buf = new StringBuffer();
        try {
            in = ftpClient.list();
            while( (ch=in.read()) >=0) {
                buf.append((char)ch);
            }
            System.out.println(buf.toString());
            in.close();
        }
        catch(java.io.IOException e) {
        }
        str=ftpClient.getResponseString();
        totalstr=totalstr + str;
    }

    //用户改变当前工作目录为dir
    public void cd(String dir) throws IOException {
        ftpClient.cd(dir);
        str=ftpClient.getResponseString();
        System.out.println(str);
	totalstr=totalstr + str;
    }
	
    //下载文本文件
    public void gettext(String filename) throws IOException {
        System.out.println("测试下载文本文件");
	totalstr=totalstr + "测试下载文本文件";
        // The text is fetched in binary mode, so line endings arrive unchanged; readLine then
        // splits on \n, \r or \r\n.
        ftpClient.binary();
	getfile=ftpClient.get(filename);
        str=ftpClient.getResponseString();
        System.out.println(str);
	totalstr=totalstr + str;
	
	str=ftpClient.getResponseString();
        System.out.println(str);
	totalstr=totalstr + str;
        // This uses the platform default charset. Lines always go to bookmark.htm in the working
        // directory, whatever filename is, replacing any existing file.
        InputStreamReader reader = new InputStreamReader(getfile);
        //用字符串流传递，包装字符流
        BufferedReader b = new BufferedReader(reader);
        //以下是写文件
        BufferedWriter writer = new BufferedWriter(new FileWriter(new File("bookmark.htm")));
	while (true) {
		String s = b.readLine();
		if (s == null) break;
		
 		writer.write(s);
		writer.flush();
			
                writer.newLine();
	}
	writer.close();
        reader.close();
        b.close();
        getfile.close();
    }
	
    /**
     * This resolves filename against the working directory and refuses any canonical path outside
     * it. With working directory /home/u, "../x" becomes /home/x and is refused. The added
     * separator keeps /home/u2 from passing as inside /home/u.
     */
    private static File localFile(String filename) throws IOException {
        File base = new File("").getCanonicalFile();
        File target = new File(filename).getCanonicalFile();
        String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("Local path outside working directory: " + filename);
        }
        return target;
    }

    public void getbinary(String filename) throws IOException {
        // The check runs before any FTP command, so a refused name never starts a transfer.
        localFile(filename);
        System.out.println("测试下载二进制文件");
	totalstr=totalstr + "正在在下载文件......";
        ftpClient.binary();
	getfile=ftpClient.get(filename);
        str=ftpClient.getResponseString();
        System.out.println(str);
	totalstr=totalstr + str;
	
        // The local copy takes the remote name and replaces any existing file.
        FileOutputStream output = new FileOutputStream(localFile(filename));
	while (true) {
		int i = getfile.read();
		if (i == -1) break;
 			
		output.write(i);
		output.flush();
	}
	getfile.close();
        output.close();
    }
		
    /**
     * 上传文件的功能，根据ascii文件类型的不同而不同
     * 
     * @param filename 要上传的文件
     */
    public void uploadtextfile(String filename) throws IOException {
        //设置文件的传输为ascii类型
        ftpClient.ascii();
        // The local file opens before the upload, so a missing one sends nothing.
        BufferedReader fis = new BufferedReader(new FileReader(filename));
        //客户向服务器上传文件的命令，返回的是一个流，用该流来传输数据
        putfile=ftpClient.put(filename);
        // newLine writes the platform separator, so every line, including the last, ends with it.
        //下面将读到的字节流转换成字符流由于网络上传输的是字节流，此处须进行转换
        BufferedWriter fos = new BufferedWriter(new OutputStreamWriter(putfile));
        while (true) {
            String i = fis.readLine();
            if (i == null) { break; }
            fos.write(i);
            fos.flush();
            fos.newLine();
        }
        // fos holds the last line end until it is closed, so it closes before the upload stream.
        fos.close();
        fis.close();
        putfile.close();
    }
    
    /**
     * 上传文件的功能，根据二进制文件类型的不同而不同
     * 
     * @param filename 要上传的文件
     */	
    public void uploadbinaryfile(String filename) throws IOException {
        // Bytes pass unchanged in binary mode, one read and one write per byte.
        ftpClient.binary();
        FileInputStream fs = new FileInputStream(filename);
	putfile=ftpClient.put(filename);
	while (true) {
            int i = fs.read();
            if (i == -1) break;
			
            putfile.write(i);
            putfile.flush();
	}
	putfile.close();
        fs.close();
    }
    
     /**
      * 上传文件夹
         * @param strFoldName String
	* @throws IOException
	 */
    public void uploadFolder(String strFoldName)throws IOException{
        File f= new File(strFoldName);
        // A missing folder, or a path that is no folder, uploads nothing. Only the direct files are
        // sent, each under its own name, and subfolders are passed over.
        if (!f.isDirectory())
	{
            return;
	}
	final File[] subFile=f.listFiles();
        for (int i=0;i<subFile.length;i++)
        {
            if (subFile[i].isFile()) uploadFile(subFile[i], subFile[i].getName());
	}
     }

    public void uploadFile(String strSrcFileName, String strObjFileName)throws IOException{
            File file_in=new File(strSrcFileName);
        uploadFile(file_in,strObjFileName);
    }

    /**
    * 上传单个文件
    * @param fSrcFile 本地文件
    * @param strObjFileName 服务器上的文件名
    * @throws IOException
    */
    public void uploadFile(File fSrcFile, String strObjFileName)
    throws IOException {
        // Data is copied in 1024-byte blocks, writing only the c bytes each read returned. The
        // transfer type is whichever was set last. The local file opens first, so a missing one
        // sends nothing.
	FileInputStream is = new FileInputStream(fSrcFile);
        TelnetOutputStream os = ftpClient.put(strObjFileName);
	byte[] bytes = new byte[1024];
	int c;
	while ((c = is.read(bytes)) != -1) {
            os.write(bytes, 0, c);
	}
	is.close();
        os.close();
	log(" 「" + strObjFileName + "」 File has been uploaded。\r\n");
    }
    
    //关闭连接
    public void closeConnect()throws IOException{
          ftpClient.closeServer();
    }

    /**
     * Every message is printed and also appended to totalstr, which grows for the life of this
     * object.
     */
    public void log(Object c){
        System.out.println(c);
	totalstr=totalstr + c;
    }
    
}
