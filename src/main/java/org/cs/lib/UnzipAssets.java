/*
 * Extracts zip archives bundled in the app's assets into a directory on disk, and copies files and
 * directory trees. unZip and CountZipFiles each read an asset archive once through a
 * ZipInputStream, writing or counting its entries. UnzipAssetsThread extracts one of two packs,
 * chosen by a load ID of 0 or 1, on a background thread and can resume. Its init reads a
 * three-line progress file, skips the files that file marks as done and leaves the stream at the
 * next entry. Its run extracts the rest, rewrites the progress file and, once the archive is
 * exhausted, reports completion to the native side and the activity handler. Progress file paths,
 * saved progress and the finish flag are static, so all instances share them.
 */
package org.cs.lib;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.fenvitra.lib.audio.FenvitraAudioThread;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets 
{
	/**
	 * Writes each file entry to outputDirectory joined with the entry's relative name, overwriting
	 * any existing file. Directory entries get a single-level mkdir, so files rely on their
	 * folder's entry coming earlier in the archive or on the folder already existing. An
	 * IOException is printed and ends extraction silently, leaving the files already written.
	 */
	public static void unZip(Context context, String assetName,String outputDirectory){//解压assets的zip文件到指定的路径
    	
    	File file = new File(outputDirectory);  
        if(!file.exists()){
        	file.mkdirs();
        }
    	try {   
            InputStream is=context.getAssets().open(assetName);
            ZipInputStream inZip = new ZipInputStream(is);
            ZipEntry zipEntry = inZip.getNextEntry();  
           
            byte[] buffer=new byte[1024*1024];
            int count=0;
            while (zipEntry != null){
            	if(!zipEntry.isDirectory()){
            		File f=new File(outputDirectory + File.separator + zipEntry.getName());
            		f.createNewFile();
            		FileOutputStream ou=new FileOutputStream(f);
            		// read returns only the current entry's bytes and -1 at its end, so this loop
            		// stops at each entry boundary.
            		while((count=inZip.read(buffer))>0){
            			ou.write(buffer,0,count);
            		}
            		ou.close();
            	}
            	else{
            		new File(outputDirectory + File.separator + zipEntry.getName()).mkdir();
            	}
            	zipEntry = inZip.getNextEntry();
            }
            inZip.close();  
        } 
        catch (IOException e) {  
            e.printStackTrace();   
        }
	
    }
   
    /**
     * Counts only non-directory entries; for example, entries "a/", "a/x" and "a/y" give 2. It
     * also creates outputDirectory and every directory entry beneath it. Unlike unZip, an
     * IOException propagates to the caller.
     */
    public static int CountZipFiles(Context context, String assetName,String outputDirectory)
    		throws IOException {
    	
    	File file = new File(outputDirectory);  
        if(!file.exists()){
        	file.mkdirs();
        }
        InputStream is=context.getAssets().open(assetName);
        ZipInputStream inZip = new ZipInputStream(is);
        ZipEntry zipEntry = inZip.getNextEntry();  
        int nFileCount = 0;
       
        while (zipEntry != null){
        	if(zipEntry.isDirectory()){
        		new File(outputDirectory + File.separator + zipEntry.getName()).mkdir();
        	}
        	else
        	{
        		nFileCount++;
        	}
        	zipEntry = inZip.getNextEntry();
        }
        inZip.close();

        return nFileCount;
    }
       
    public static class CopyFileUtil 
    {  
       /**
        * Returns false when the source is missing or not a regular file, when the target's parent
        * directories can't be created, or when opening, reading or writing throws. An exception
        * while closing is only printed, and the result stays true.
        */
       public static boolean copyFile(String srcFile,String targetFile,boolean isDelSrc) {  
           
          //检查原文件是否存在  
          File file1 = new File(srcFile);  
          if(!file1.exists()){  
             return false;  
          }  
          //检查原文件是否是文件   
          if(!file1.isFile()){  
             return false;  
          }  
          //检查目标文件  
         
           File file2 = new File(targetFile);  
           // isDelSrc deletes the existing target, not the source. Without it the target is still
           // truncated and overwritten when the output stream opens.
           if(file2.exists()){  
              if(isDelSrc){  
                 File srcF = new File(targetFile);  
                 srcF.delete();  
              }  
           }else{  
              if(!file2.getParentFile().exists()){  
                   //如果目标文件所在的目录不存在，则创建目录  
                  if(!file2.getParentFile().mkdirs()){  
                     return false;  
                  }  
               }  
           }  
            
           //准备复制文件  
           InputStream ins = null;  
           OutputStream outs = null;
           try{  
               //打开原文件  
              ins = new FileInputStream(file1);  
              //打开连接到目标文件的输出流  
              outs = new FileOutputStream(file2);  
              //一次读取1024个字节，当读取的内容为-1时，就表示文件已经读取完成  
              byte[] buf = new byte[1024];  
              int len =-1;  
              //将读取的字节写入到输出流  
              while((len = ins.read(buf))!=-1){  
                  outs.write(buf, 0, len);  
              }  
              //ok，到此，复制完毕，关闭流  
            }catch(FileNotFoundException e){  
               return false; 
            }catch(IOException e){  
               return false; 
            }finally{  
            	try {
            		if ( outs != null)
            			outs.close();
                    if ( ins != null )
                    	ins.close();
            	}catch(IOException e){  
            		e.printStackTrace();  
            	}
            }  
          return true;
       }  
    
      //复制文件夹
      public static boolean copyDirectory(String sSourceDir, String sDestDir, boolean isDel)
      {
         File fSourceDir = new File(sSourceDir);  
         //原目录不存在  
         if( !fSourceDir.exists()){  
            return false;  
         }  
         //原目录不是文件夹  
         if(!fSourceDir.isDirectory()){  
            return false;  
         }  
         //检查目的目录结尾是否加分隔符，没有则加上  
         if(!sDestDir.endsWith(File.separator)){  
            sDestDir=sDestDir+File.separator;  
         }  
         //检查目的目录是否存在  
         File fDestDir = new File(sDestDir);
         if(fDestDir.exists()){
        	 if ( false == isDel )
        	 {
        		 return false;
        	 }
        	 new File(sDestDir).delete();
         }
         else
         {
            System.out.println("目的目录不存在，准备创建。。。");
            if(!fDestDir.mkdirs()) {
               System.out.println("复制目录失败：创建目的目录失败！");
               return false;
            }
         }
         boolean blOkVal = true;
         File[] file=(new File(sSourceDir)).listFiles();
         // The first failing file or subdirectory stops the loop, and anything copied before it
         // stays in place.
         for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()){
               //复制文件  
               blOkVal =  copyFile(file[i].getAbsolutePath(),
            		   sDestDir+file[i].getName(),isDel);
               if ( false == blOkVal)
               {
                  break;
               }
            }
            else if (file[i].isDirectory()){
                //复制目录  
               blOkVal = copyDirectory(file[i].getAbsolutePath(),
            		   sDestDir+file[i].getName(),isDel);
               if ( false == blOkVal)
               {
                   break;
               }
            }
         }
         if ( false == blOkVal)
         {
             return false;
         }
         return true;
      }  
 }
    /**
     * Construct with a load ID of 0 or 1, since that ID indexes every two-element array. Call
     * setPackMarkFileData before init, because init reads the progress file stored under that ID.
     * run then continues from the stream and entry that init left open.
     */
    public static class UnzipAssetsThread extends Thread{
    	public String outdirectory; 
        public String packname;       
        /**
         * Set by the constructor; run returns at once while it is null.
         */
        public UnzipAssetsThread sme;  
        ZipInputStream zipInputStream;
        ZipEntry zipEntry;
        File file;
        public Context mContext;
        public static final int UNZIP_ASSERT_PROGRESS_SUCCESS = 2001;
        public static boolean finish;
        /**
         * Total file counts for packs 0 and 1 as reported by the native side; they are the
         * denominator of the progress percentage.
         */
        public int[] allUnzipFileNum = new int[2];
        private int nCurLoadID = 0;
        private int nAPKVersion = 0;
        public  static String predatafile[] = new String[2]; 
        /**
         * Values read back from the progress file by init, per load ID.
         */
        public static int preProgress[] = new int[2];
        public static int preUnzipFileNum[] = new int [2];
        private boolean bInterrupt = false;
        byte[] buffer=new byte[1024*1024];
        /**
         * countall sums the bytes run writes. countUnzipFileNum counts extracted files, including
         * those init skipped as already done.
         */
        int count=0,countall=0;
        int countUnzipFileNum=0;        
        public UnzipAssetsThread(Context context, String packname, String outdirectory,int nLoadID){
           // resetdata sets nCurLoadID to 0, so the load ID must be assigned after this call, as
           // it is below.
           resetdata();
           sme = this;
           this.mContext = context;
           this.packname = packname;
           this.outdirectory = outdirectory;
           finish = false;
           this.nCurLoadID = nLoadID;
           CrazySpriteLib.nativeSetUnzipPackProgress(nCurLoadID,0);
        }
        private void resetdata(){
	     count=0;countall=0;countUnzipFileNum=0;
	     bInterrupt = false;
	     nCurLoadID = 0;
	     allUnzipFileNum[0]  = CrazySpriteLib.nativeGetPackFileAmount(0);
	     allUnzipFileNum[1]  = CrazySpriteLib.nativeGetPackFileAmount(1);
	     Log.i("Unzip allUnzipFileNum", Integer.toString(allUnzipFileNum[0])+ Integer.toString(allUnzipFileNum[1]));
        }
        public void setPackMarkFileData(int version,String predatafile){
        	// Stored in the static array under the current load ID, so a later instance with the
        	// same ID replaces the path.
        	this.predatafile[nCurLoadID] = predatafile;
        	this.nAPKVersion = version;
        }        
        
        public void SetInterrupt(boolean bvInterrupt)
        {
            bInterrupt =  bvInterrupt;
        }
        /**
         * Reads the lines written by writeProgressData: version, whole percentage, then files
         * extracted. A saved percentage of 100 finishes at once through unzipSuccess and returns
         * false, and a missing or unreadable file also returns false. A line that isn't a number
         * throws NumberFormatException, which this catch does not handle.
         */
        public boolean init(){ 
        	this.setPriority(Thread.MAX_PRIORITY);	
     	    BufferedReader reader;
         	try {
             	reader = new BufferedReader(new FileReader(predatafile[nCurLoadID]));
				String tempString = null;
		        int line = 0;
			    // 一次读入一行，直到读入null为文件结束
			    while ((tempString = reader.readLine()) != null) {
			           if ( line == 0)
			           {
			     	      // 第一行为版本号，这里只校验其格式
			     	      Integer.valueOf(tempString);
				      }
			           if ( line == 1 )
			           {
			     	      preProgress[nCurLoadID] = Integer.valueOf(tempString);
				      }
			           if ( line ==2 )
			           {
			     	      preUnzipFileNum[nCurLoadID] = Integer.valueOf(tempString);
			           }
			           line ++;
			      }
			      reader.close();
			      if(preProgress[nCurLoadID] == 100){
			         unzipSuccess();
		              return false;
			      }
	              file = new File(outdirectory);  
	              if(!file.exists()){
	            	  file.mkdirs();
	              }
	              InputStream is=mContext.getAssets().open(packname);
	              zipInputStream = new ZipInputStream(is);
	              zipEntry = zipInputStream.getNextEntry(); 
			    if(zipEntry.isDirectory()){
	                String tdir = outdirectory+File.separator+zipEntry.getName();
		            file=new File(tdir);
	                if(!file.exists()) {
	                   file.mkdir();  
	                }
			    }
			    // 跳过上次已经解压过的文件
			    if ((line != 0 && this.preProgress[nCurLoadID] != 0 && this.preUnzipFileNum[nCurLoadID] !=0)){
				    while(zipEntry != null){
					   if(!zipEntry.isDirectory()){ 
							if(this.countUnzipFileNum >= this.preUnzipFileNum[nCurLoadID]){
								return true;
						    }
						    ++this.countUnzipFileNum;
					    }
					    zipEntry = zipInputStream.getNextEntry();
				    }
			    }
			} catch (IOException e) {
				 e.printStackTrace();
				 return false;
			}

        	  return true;
        	}

 		@Override
		public void run(){
			if(Thread.currentThread().isInterrupted()||sme ==null){
				return;
			}
		byte[] buffer=new byte[1024*1024];
		// Also stops when SetInterrupt(true) has been called; the count reached is still written
		// below, and only a pack read to its end is reported as extracted.
		while(zipEntry != null && bInterrupt == false){
			  if(zipEntry.isDirectory()){
	            	file = new File(outdirectory+File.separator+zipEntry.getName());  
	                if(!file.exists()) {
	                	file.mkdir();  
	                }
		      }  
			  else{
				//获取文件名
	            String tdir = outdirectory+File.separator+zipEntry.getName(); 
	            file=new File(tdir);		            
	            try 
	            {
		    		if(!file.exists()) {
	                  file.createNewFile();
		    		}	            	
	                FileOutputStream ou=new FileOutputStream(file);
	                try {
	                    while((count=zipInputStream.read(buffer))>0){
	            	       ou.write(buffer,0,count);
	            	       countall+=count;
	                    }
	                } finally {
	                    ou.close();
	                }
	            } catch (IOException e1) {
	              String tdirnotfound = outdirectory + File.separator+ zipEntry.getName();
		          Log.i("unzip:", "error not folder exist:"+tdirnotfound);
		          e1.printStackTrace();
		          // Extraction stops here, and this file is not counted, so a resume extracts it again.
		          break;
		        }
		      this.countUnzipFileNum +=1;
              // Saving every 50 files limits writes. A resume after the process dies re-extracts,
              // by overwriting, at most the 49 files finished since the last save.
              if ( countUnzipFileNum % 50 == 0 )
              {
            	  this.writeProgressData();
              }
              // Reports the current percentage after every extracted file.
              CrazySpriteLib.nativeSetUnzipPackProgress(nCurLoadID,getUnzipProgress());
			 }
				try {
			        zipEntry = zipInputStream.getNextEntry();
				} catch (IOException e) {
				   e.printStackTrace();
				}
        }
        if(zipInputStream != null ){
        	   try {
    		        zipInputStream.close();
    		       } catch (IOException e) {
    	        	  e.printStackTrace();
    		       }
               }
        // Saving comes before the success check, so the file records the count actually reached.
        // After unzipSuccess sets finish, any later save, such as through shutdown, records 100.
        writeProgressData();
        if (zipEntry == null) {
            unzipSuccess();
        }
      }
		
	public void shutdown(){
		writeProgressData();			
	}	
	/**
	 * finish is static, so once it is set every instance's getUnzipProgress reports 100.
	 * FenvitraAudioThread.sme must be non-null here. The UNZIP_ASSERT_PROGRESS_SUCCESS message
	 * with an empty obj is posted only when the activity handler is set; otherwise no message is
	 * sent.
	 */
	private void unzipSuccess(){		
	       finish = true ;
           countUnzipFileNum = allUnzipFileNum[nCurLoadID];
           CrazySpriteLib.nativeSetUnzipPackProgress(nCurLoadID,100);
           FenvitraAudioThread.sme.ResetPreloadData();
           Message message = new Message();
           message.what = UNZIP_ASSERT_PROGRESS_SUCCESS;
           message.obj = "";
           if (CrazySpriteActivity.handler != null){
                CrazySpriteActivity.handler.sendMessage(message);
                Log.i("unzip assert progress","success"+Integer.toString(nCurLoadID));
	       }
	}
	private void writeProgressData()
	{
		// FileWriter truncates the file, so it always holds exactly the three values. No newline
		// follows the count, and readLine still returns that last line.
		try (BufferedWriter progressWriter = new BufferedWriter(new FileWriter(predatafile[nCurLoadID]))) {
 			progressWriter.write(Integer.toString(nAPKVersion));
 			progressWriter.write("\n");
 			progressWriter.write(Integer.toString((int)getUnzipProgress()));
 			progressWriter.write("\n");
 			progressWriter.write(Integer.toString(countUnzipFileNum));
 			progressWriter.close();
 			}catch(IOException tex){
 				tex.printStackTrace();
 		}
	}
	/**
	 * For example, 150 of 600 files gives 25.0, which writeProgressData truncates to 25; 2 of 3
	 * gives 66.67, stored as 66. A total of zero or less reports 100, so the division is never by
	 * zero.
	 */
	private float getUnzipProgress(){
	   if (true ==  finish)
           return 100;
       else if (allUnzipFileNum[nCurLoadID] <= 0)
           return 100;
       else
         return  countUnzipFileNum*100.f/allUnzipFileNum[nCurLoadID];
	}
   }
}
