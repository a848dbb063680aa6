/*
 * Works on note text in which attachments are embedded as <img src.../>, <audio src...></audio>
 * and <attach src...></attach> tags. It strips those tags or swaps them for bracketed labels in
 * previews, finds the type code of the first attachment (1 image, 2 audio, 3 file, 0 none) and its
 * src path, and builds tags back from a path and a duration. Type codes from getContentFirstType
 * feed attachmentTypeString, and every path getter relies on getSrcString. It also reorders an
 * in-memory note list using the work-top and note databases.
 */
package org.lanvavo.dingoa.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.db.WorkTopDBClient;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.WorkTop;

/*
* 笔记包括文字、图片、音频、文件等
* */
public class NoteAttachmentUtils {
    /**
     * 匹配图片
     */
    public static final String IMGAEONLY = "<img src.*?/>";
    /**
     * 匹配音频
     */
    public static final String AUDIOONLY = "<audio src.*?</audio>";
    /**
     * 匹配计算机文件
     */
    public static final String FILEATTACHMENTONLY = "<attach src.*?</attach>";

    private NoteAttachmentUtils() {
    }

    /**
     * All other members are static, so the instance that the holder class creates lazily carries
     * no state.
     */
    public static final NoteAttachmentUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final NoteAttachmentUtils INSTANCE = new NoteAttachmentUtils();
    }

    //NoteAttachmentUtils 存储标签根据URL地址标签转换成[图片]、[语音]、[附件]等
    public static String freshContent(String source) {

        String result="";
        // A null source yields an empty string instead of throwing.
        if (source == null) {
            result="";
        } else {
            //去掉所有【图片、 音频、 计算机附件】
            result = source.replaceAll(IMGAEONLY, "").replaceAll(AUDIOONLY, "").replaceAll(FILEATTACHMENTONLY, "");
            //去完后判断是否为空"\n"''
            if (ShowUserAvatarUtil.isNull(result.replace("\n", "").trim())) {
                // Reached only when nothing but tags and whitespace remain; the label follows the
                // tag the note begins with, e.g. "<img src='a.png'/>\n" gives [图片]. Otherwise the
                // blank stripped text is returned.
                if (source.trim().startsWith("<img src")) {
                    result = "[图片]";
                } else if (source.trim().startsWith("<audio src")) {
                    result = "[声音]";
                } else if (source.trim().startsWith("<attach src")) {
                    result = "[附件]";
                }
            }
        }
        return result;
    }

    public static String attachmentTypeString(int type)
    {
        // Any code other than 1 to 3, including the 0 that getContentFirstType returns when no tag
        // is found, maps to [未知].
        String content="[未知]";
        switch (type)
        {
            case 1:
                content="[图片]";
                break;
            case 2:
                content="[声音]";
                break;
            case 3:
                content="[附件]";
                break;
        }
        return  content;
    }


    /*
    * 怎样获取图片路径
    * */
    public static String getImagePath(String content) {
        String path = getSrcString(content);
        return path;
    }

    //获取音频的路径
    public static String getAudioPath(String content) {
        String path = "";
        path = getSrcString(content);
        return path;
    }

    //获取计算机附件 的路径
    public static String getFilePath(String content) {
        String path = "";
        path = getSrcString(content);
        return path;
    }

    /*
    *
    * 获取格式化的笔记内容    把各种标签 转换为【图片】【语音】 【附件】
    * */
    public static String getFormateNoteContent(String content) {
        String temp = "";
        // Each tag is replaced in place by its label and the surrounding text is kept, e.g.
        // "hi<img src='a'/>" becomes "hi[图片]"; content must be non-null.
        temp = content
                .replaceAll(IMGAEONLY, "[图片]")
                .replaceAll(AUDIOONLY, "[声音]")
                .replaceAll(FILEATTACHMENTONLY, "[附件]");
        return temp;
    }

    public static String clearAttachmentsNoteContent(String content) {
        String temp = "";
        // Spaces and newlines are removed as well, so a note made only of attachments and blank
        // lines comes out empty.
        temp = content
                .replaceAll(IMGAEONLY, "")
                .replaceAll(AUDIOONLY, "")
                .replaceAll(FILEATTACHMENTONLY, "")
                .replace(" ", "")
                .replace("\n", "");
        return temp;
    }

    //NoteAttachmentUtils 存储标签根据URL地址标签转换成[图片]、[语音]、[附件]等
    public static String getContentFirstTypeString(String content) {
        int contenttype = getContentFirstType(content);
        String result= NoteAttachmentUtils.attachmentTypeString(contenttype);
        return result;
    }

    //按图片、音频、附件的顺序获取第一个匹配到的附件地址
    public static String getAttachmentFirstUrl(String content) {
        String result = "";

        // Types are tried in a fixed order (image, audio, file), not by position, so a note with
        // an audio tag ahead of an image tag still returns the image path.
        Pattern attachImgPatten = Pattern.compile("<img src.*?/>");
        Matcher attachImgMatcher = attachImgPatten.matcher(content);
        if (attachImgMatcher.find()) {
            result = NoteAttachmentUtils.getImagePath(attachImgMatcher.group());
            return result;
        }

        Pattern auidoPattern = Pattern.compile("<audio src.*?</audio>");
        Matcher audioMatcher = auidoPattern.matcher(content);
        if (audioMatcher.find()) {
            result = NoteAttachmentUtils.getAudioPath(audioMatcher.group());
            return result;
        }

        Pattern filePattern = Pattern.compile("<attach src.*?</attach>");
        Matcher attachFileMatcher = filePattern.matcher(content);
        if (attachFileMatcher.find()) {
            result = NoteAttachmentUtils.getFilePath(attachFileMatcher.group());
            return result;
        }
        return result;
    }

    //NoteAttachmentUtils 存储标签根据URL地址标签转换成[图片、语音、附件]等
    public static int getContentFirstType(String content) {
        // Uses the same image, audio, file priority as getAttachmentFirstUrl, so the two agree on
        // which attachment counts as first.
        int attachmentType = 0;
        Pattern attachImgPatten = Pattern.compile("<img src.*?/>");

        Matcher attachImgMatcher = attachImgPatten.matcher(content);
        if (attachImgMatcher.find()) {
            attachmentType = 1;
            return attachmentType;
        }

        Pattern auidoPattern = Pattern.compile("<audio src.*?</audio>");
        Matcher audioMatcher = auidoPattern.matcher(content);
        if (audioMatcher.find()) {
            attachmentType = 2;
            return attachmentType;
        }

        Pattern filePattern = Pattern.compile("<attach src.*?</attach>");
        Matcher attachFileMatcher = filePattern.matcher(content);
        if (attachFileMatcher.find()) {
            attachmentType = 3;
            return attachmentType;
        }

        return attachmentType;
    }

    //NoteAttachmentUtils 存储标签根据URL地址标签转换成[图片、语音、附件]等
    public static int getContentFirstTypeOld(String content) {
        int AttachmentType = 0;
        // A single alternation finds the earliest tag in the text whatever its type, so for audio
        // followed by image this returns 2 where getContentFirstType returns 1.
        Pattern peekPattern = Pattern.compile(IMGAEONLY + "|" + AUDIOONLY + "|" + FILEATTACHMENTONLY);
        Matcher peekMatcher = peekPattern.matcher(content);
        if (peekMatcher.find()) {
            String attachmentStr = peekMatcher.group();
            if (attachmentStr.startsWith("<img")) {
                AttachmentType = 1;
            } else if (attachmentStr.startsWith("<audio")) {
                AttachmentType = 2;
            } else if (attachmentStr.startsWith("<attach")) {
                AttachmentType = 3;
            }
        }

        return AttachmentType;
    }

    /*
    * 删除文件附件
    * */
    public static String deleteAttachmentFileString(String content) {
        String result = "";
        result = content.replaceAll(FILEATTACHMENTONLY, "");
        return result;
    }

    //获取计算机文件路径前缀标签
    public static String getFileattachPath(String filepath) {
        // The single quotes around the path let the first pattern in getSrcString read it back.
        String source = "<attach " + "src='" + filepath + "'></attach>";
        return source;
    }

    //获取音频文件路径
    public static String getAudioFilePath(String content) {
        String result = "";
        result = getSrcString(content);
        return result;
    }

    //获取src中地址的方法，匹配不到时原样返回
    private static String getSrcString(String content) {
        // The quoted form src='...' is tried first, e.g. "<img src='a.png'/>" gives "a.png".
        // Failing that, an unquoted src=... up to "/>" is taken, and with no src at all the input
        // comes back unchanged.
        String temp = content;
        String result = temp;
        String imgRegex = "src='.*?'";
        Pattern imgPattern = Pattern.compile(imgRegex);
        Matcher p = imgPattern.matcher(temp);
        if (p.find()) {
            String string = p.group();
            string = string.replace("src='", "");
            string = string.replace("'", "");
            result = string;
        } else {
            imgRegex = "src=.*?/>";
            imgPattern = Pattern.compile(imgRegex);
            p = imgPattern.matcher(temp);
            if (p.find()) {
                String string = p.group();
                string = string.replace("src=", "");
                string = string.replace("/>", "");
                result = string;
            }
        }
        return result;
    }


    public static String getAudioFileDuraion(String content) {
        String result = "";
        // Reads the quoted duration attribute; without one, it falls back to the src path with any
        // text up to and including duration=' removed.
        String regex = "duration='.*?'";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(content);
        if (m.find()) {
            String string = m.group();
            string = string.replace("duration='", "");
            string = string.replace("'", "");
            result = string;
        } else {
            result = NoteAttachmentUtils.getAudioPath(content);
            result = result.replaceAll(".*duration='", "");
        }
        return result;
    }


    public static String setAudioFileFullPath(String audioPath, String duraion) {
        String source = "";
        // Produces the quoted src and duration form that getSrcString and getAudioFileDuraion
        // parse, e.g. ("a.amr", "5") gives <audio src='a.amr' duration='5'></audio>.
        source = "<audio src=" + "'" + audioPath + "'" + " duration=" + "'" + duraion + "'" + ">" + "</audio>";
        return source;
    }

    /**
     * 工作台点亮笔记整理至首位
     */

    public static void sortNoteWithTopDb(Context context, String me, ArrayList<NoteInfo> mNotelist, boolean isClearSortBtnDataNeed) {
        //先sql查询是否处于点亮
        ArrayList<WorkTop> topList = WorkTopDBClient.get(context, me).selectTopData(me, 8);
        //判断是否点亮，整理top至首位
        if (topList != null && !topList.isEmpty()) {
            //拿到第一条数据
            WorkTop workTop = topList.get(0);

            //找到top笔记放在首位
            for (NoteInfo item : mNotelist) {
                // Only the first work-top row is used, and the matching note is moved to index 0.
                if (workTop.id == item.id) {
                    mNotelist.remove(item);
                    mNotelist.add(0, item);
                    // Leaving the loop right after remove is required, because continuing a
                    // for-each over the list after it has been modified this way could throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            // When a top note exists, the database reload below is skipped, and the caller's order
            // stays as it was apart from the moved note.
            return;
        }
        if (!isClearSortBtnDataNeed) {
            ArrayList<NoteInfo> dbList = NoteDBClient.get(context, me).select_sorttime(me);
            if (dbList != null) {
                // The list is refilled in place with the sort-time order from the database, so the
                // caller's reference sees the new contents; a null result leaves the list
                // untouched.
                mNotelist.clear();
                mNotelist.addAll(dbList);
            }
        }
    }
}
