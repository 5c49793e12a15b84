package com.dravatia.whackdown.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.dravatia.whackdown.GL2GameSurfaceRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad in game units: position is its top-left corner, y pointing down.
 */
public class Background {
	
	/**
	 * x, y, z, s, t for each corner, in strip order: top-left, bottom-left, top-right, bottom-right.
	 */
	private FloatBuffer vertices = ByteBuffer.allocateDirect(4 * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private PointF size;
	private int texture;
	
	public Background(GL2GameSurfaceRenderer renderer, PointF position, PointF size, int texture) {
		this.size = size;
		this.texture = texture;
		moveTo(position.x + size.x / 2, position.y + size.y / 2, 0);
	}
	
	/**
	 * Puts the centre at (x, y), turned by angle radians, clockwise on screen as y points down.
	 */
	public void moveTo(float x, float y, float angle) {
		float cos = (float)Math.cos(angle);
		float sin = (float)Math.sin(angle);
		for(int i = 0; i < 4; ++i) {
			float s = i / 2;
			float t = i % 2;
			float dx = (s - 0.5f) * size.x;
			float dy = (t - 0.5f) * size.y;
			// Game point (x, y) is world point (-x, -y, 0), as the view matrix looks along +z.
			vertices.put(i * 5, -(x + dx * cos - dy * sin));
			vertices.put(i * 5 + 1, -(y + dx * sin + dy * cos));
			vertices.put(i * 5 + 2, 0);
			vertices.put(i * 5 + 3, s);
			vertices.put(i * 5 + 4, t);
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
		GLES20.glUniform1f(renderer.iAlpha, 1.0f);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		
		vertices.position(0);
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, vertices);
		vertices.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, vertices);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	/**
	 * The texture belongs to TextureSource and the vertices to the Java heap, so nothing is freed here.
	 */
	public void destroy() {
	}
}
