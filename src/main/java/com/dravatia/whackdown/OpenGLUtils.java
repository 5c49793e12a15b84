/*
 * Compiles and links shader programs and uploads drawable resources as 2D textures. Every method
 * issues GLES20 calls, so it has to run on the thread that holds the current GL context. Compile
 * and link errors are written to the log, and the ids are returned either way.
 */
package com.dravatia.whackdown;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Shader program and texture loading for the renderer and the texture source.
 */
public class OpenGLUtils {
	
	private static final String TAG = "OpenGLUtils";
	
	public static int LoadProgram(String vertexSource, String fragmentSource) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(program);
		
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A link status of 0 means linking failed, and the program info log then gives the reason.
		if(status[0] == 0) Log.e(TAG, "Link failed: " + GLES20.glGetProgramInfoLog(program));
		return program;
	}
	
	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if(status[0] == 0) Log.e(TAG, "Compile failed: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}
	
	/**
	 * Loads a drawable as a GL texture at its own pixel size and returns the texture id.
	 */
	public static int loadTexture(Context context, int resourceID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled false the bitmap keeps the pixel size of its file instead of being scaled
		// to the screen density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceID, options);
		
		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Clamping stops linear filtering from blending the edge texels with the opposite side at
		// s and t of 0 and 1.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Only level 0 is uploaded, so the GL_LINEAR min filter above is what keeps the texture
		// complete, since a mipmap filter would need more levels.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// GL keeps its own copy of the pixels once texImage2D returns, so the bitmap can be freed
		// at once.
		bitmap.recycle();
		return texture[0];
	}
}
