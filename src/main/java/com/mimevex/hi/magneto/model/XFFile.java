/*
 * Models one media file for the gallery: its path, name, a type code, a thumbnail path and three
 * effect indices. The three constructors fill it differently. From a FileInfo, the thumbnail path
 * comes from XFToolUtil. From a File, the thumbnail path is built under XFGlobal.THUMB_DIR. From a
 * bare path, only the path is set. The type code is picked by substring checks on the file name.
 */
package com.mimevex.hi.magneto.model;

import com.mimevex.hi.magneto.utils.XFGlobal;
import com.mimevex.xftool_hi.util.XFToolUtil;
import com.mimevex.xftool_hi.util.filebrowser.FileInfo;

import java.io.File;
import java.io.Serializable;

/**
 * 文件的模型
 * 包含
 * 绝对路径、文件名、文件类型、文件缩略图路径、文件美颜、滤镜和投影的列表中index索引
 */

public class XFFile implements Serializable {
    /**
     * Codes stored in type; no constructor here ever assigns SOS.
     */
    public static final int UNKOWN = 0;

    public static final int PHOTO = 1;
    public static final int VIDEO = 2;
    public static final int SOS = 3;

    private String path;
    private String name;
    private int type;

    private String pathThumb;

    /**
     * The three indices start at 0 in the FileInfo and File constructors; the setters store any
     * int without a range check.
     */
    private int indexBeauty;
    private int indexFilter;
    private int indexProjection;

    private FileInfo fileInfo;

    public XFFile(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
        this.path = fileInfo.getPath();
        this.name = fileInfo.getName();

        this.type = PHOTO;

        // The photo check runs first, so a name containing both ".jpg" and ".mp4" is typed PHOTO;
        // a name matching neither ends as UNKOWN.
        if(fileIsPhoto(name)) {
            type = PHOTO;
        } else if(fileIsVideo(name)) {
            type = VIDEO;
        } else {
            type = UNKOWN;
        }

        // For this constructor the thumbnail path is whatever XFToolUtil derives from the file
        // path, not a path under THUMB_DIR.
        this.pathThumb = XFToolUtil.getInstance().getThumbUrl(path);

        this.indexBeauty = 0;
        this.indexFilter = 0;
        this.indexProjection = 0;
    }

    /**
     * Only path is set here: name and pathThumb stay null, type stays 0 (UNKOWN), the indices stay
     * 0 and fileInfo stays null.
     */
    public XFFile(String path) {
        this.path = path;
    }

    public XFFile(File file) {
        //初始化路径
        this.path = file.getPath();
        //初始化文件名
        this.name = getFileNameByPath(path);
        //初始化文件类型
        if(name.contains("mp4") || name.contains("MP4")) {
           // These checks match the letters without a dot, anywhere in the name, and the video
           // test wins; so "clip.mp4" is VIDEO and "mp4cover.jpg" is VIDEO too.
           this.type = VIDEO;
        } else if(name.contains("JPG") || name.contains("jpg") || name.contains("png") || name.contains("PNG")) {
            this.type = PHOTO;
            this.pathThumb = path;
        }else {
            this.type = UNKOWN;
        }
        //初始化缩略图路径
        if(type == PHOTO) {//图片
            // Requires XFGlobal.initDirs to have run, since THUMB_DIR is only assigned there.
            this.pathThumb = XFGlobal.THUMB_DIR + File.separator + name;//缩略图与原文件同名
        } else if(type == VIDEO) {
            // Example: "clip.mp4" gets the thumbnail path THUMB_DIR/clip.jpg; getFileNameNoEx
            // drops only the part after the last dot.
            this.pathThumb = XFGlobal.THUMB_DIR + File.separator + XFGlobal.getFileNameNoEx(name) + ".jpg";//格式换成jpg
        }

        //初始化美颜索引
        this.indexBeauty = 0;
        //初始化滤镜索引
        this.indexFilter = 0;
        //初始化投影索引
        this.indexProjection = 0;
    }

    private String getFileNameByPath(String path) {
        String name = "";

        // Only "/" is treated as a separator, and split drops trailing empty pieces: "a/b/" gives
        // "b", while "/" gives an empty array and so the name "".
        String[] nameStrs = path.split("/");

        if(nameStrs != null && nameStrs.length > 0) {
            name = nameStrs[nameStrs.length - 1];
        }

        return name;
    }

    @Override
    public String toString() {
        return "XFFile{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", pathThumb='" + pathThumb + '\'' +
                ", indexBeauty=" + indexBeauty +
                ", indexFilter=" + indexFilter +
                ", indexProjection=" + indexProjection +
                '}';
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPathThumb() {
        return pathThumb;
    }

    public void setPathThumb(String pathThumb) {
        this.pathThumb = pathThumb;
    }

    public int getIndexBeauty() {
        return indexBeauty;
    }

    public void setIndexBeauty(int indexBeauty) {
        this.indexBeauty = indexBeauty;
    }

    public int getIndexFilter() {
        return indexFilter;
    }

    public void setIndexFilter(int indexFilter) {
        this.indexFilter = indexFilter;
    }

    public int getIndexProjection() {
        return indexProjection;
    }

    public void setIndexProjection(int indexProjection) {
        this.indexProjection = indexProjection;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    private boolean fileIsVideo(String fileName) {
        // Case must be all lower or all upper, so ".Mp4" is not a video; the same holds for the
        // photo test below.
        return (fileName.contains(".mp4") || fileName.contains(".MP4"));
    }

    private boolean fileIsPhoto(String fileName) {
        return (fileName.contains(".png") || fileName.contains(".PNG") || fileName.contains(".jpg") || fileName.contains(".JPG"));
    }
}
