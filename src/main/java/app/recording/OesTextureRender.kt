/*
 * Draws an external OES texture, such as a camera frame, as a full-screen quad through a GL
 * program built from raw-resource shaders. init must run first, with a current GL context: it
 * fills direct float buffers, links the main program (throwing if the link returns 0) and caches
 * its attribute and uniform locations. A second program from the sharpness fragment shader is
 * linked from the same vertex shader, but only its handle is stored. drawTexture then uses the
 * cached handles, uploads mvpMatrix, samples texture unit 0, draws four vertices and unbinds what
 * it bound.
 */
package app.recording

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import app.device.MediaImageUtils
import com.melravel.reefcolor.R
import com.sensetime.renderlib.GLUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * OES纹理渲染器
 */
class OesTextureRender {
    
    /**
     * The corner order bottom-left, bottom-right, top-left, top-right is what the four-vertex
     * triangle strip in drawTexture needs: it yields triangles (BL, BR, TL) and (BR, TL, TR),
     * which cover the whole viewport. Texture corners map one to one onto these, so the image is
     * neither cropped nor flipped here.
     */
    companion object {
        // OpenGL ES 顶点坐标
        val VERTEX_COORDS = floatArrayOf(
            -1.0f, -1.0f,  // 左下角
            1.0f, -1.0f,   // 右下角
            -1.0f, 1.0f,   // 左上角
            1.0f, 1.0f     // 右上角
        )
        
        // 纹理坐标
        val TEXTURE_COORDS = floatArrayOf(
            0.0f, 0.0f,    // 左下角
            1.0f, 0.0f,    // 右下角
            0.0f, 1.0f,    // 左上角
            1.0f, 1.0f     // 右上角
        )
    }
    
    /**
     * Both buffers stay null until init runs. drawTexture dereferences them only after its program
     * guard, and program keeps its -1 start value until init assigns it.
     */
    private var vertexBuffer: FloatBuffer? = null
    private var textureBuffer: FloatBuffer? = null
    
    // 普通渲染程序
    private var program = -1
    /**
     * These are filled from the main program only. A name the linked shader lacks comes back from
     * GL as -1.
     */
    private var positionHandle = 0
    private var texCoordHandle = 0
    private var textureHandle = 0
    private var matrixHandle = 0
    
    // 对焦峰值程序
    private var peakingProgram = -1
    
    // 变换矩阵
    val mvpMatrix = FloatArray(16)
    
    /**
     * 初始化渲染器
     */
    fun init(context: Context) {
        // 初始化顶点缓冲区
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        // Each buffer takes 8 floats × 4 bytes = 32 bytes of native-order direct memory.
        // position(0) rewinds after put so GL reads from the first float.
        vertexBuffer!!.put(VERTEX_COORDS).position(0)
        
        // 初始化纹理缓冲区
        textureBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        textureBuffer!!.put(TEXTURE_COORDS).position(0)
        
        // 加载OES着色器程序
        val vertexShader = MediaImageUtils.readRawResource(
            R.raw.base_vertex_shader, 
            context
        )
        val fragmentShader = MediaImageUtils.readRawResource(
            R.raw.render_oes_fragment_shader, 
            context
        )
        
        // A return of 0 counts as failure. The exception stops init before any locations are
        // queried from an unusable program.
        program = GLUtil.loadProgram(vertexShader, fragmentShader)
        if (program == 0) {
            throw RuntimeException("Failed to create GL program")
        }
        
        // 获取attribute和uniform位置
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition")
        texCoordHandle = GLES20.glGetAttribLocation(program, "vCoord")
        textureHandle = GLES20.glGetUniformLocation(program, "vTexture")
        matrixHandle = GLES20.glGetUniformLocation(program, "vMatrix")
        
        // 加载对焦峰值程序
        val peakingFragmentShader = MediaImageUtils.readRawResource(
            R.raw.sharpness_fragment_shader,
            context
        )
        // A failed peaking program is only logged. The main program is already linked, so normal
        // drawing is unaffected.
        peakingProgram = GLUtil.loadProgram(vertexShader, peakingFragmentShader)
        if (peakingProgram == 0) {
            Log.w("OESTextureRender", "Failed to create focus peaking program")
        } else {
            // 查询对焦峰值程序的attribute和uniform位置（结果未保存）
            GLES20.glGetAttribLocation(peakingProgram, "vPosition")
            GLES20.glGetAttribLocation(peakingProgram, "vCoord")
            GLES20.glGetUniformLocation(peakingProgram, "vTexture")
            GLES20.glGetUniformLocation(peakingProgram, "vMatrix")
            GLES20.glGetUniformLocation(peakingProgram, "uThreshold")
            GLES20.glGetUniformLocation(peakingProgram, "uPeakingColor")
            GLES20.glGetUniformLocation(peakingProgram, "uPeakingIntensity")
            GLES20.glGetUniformLocation(peakingProgram, "uTextureSize")
        }
    }
    
    /**
     * 渲染纹理
     */
    fun drawTexture(textureId: Int) {
        
        // This skips drawing until init has assigned the program.
        if (program == -1) {
            return
        }
        
        // 使用普通渲染程序
        val usePositionHandle = positionHandle
        val useTexCoordHandle = texCoordHandle
        val useTextureHandle = textureHandle
        val useMatrixHandle = matrixHandle
        
        // 使用选定的着色器程序
        GLES20.glUseProgram(program)
        
        // 设置顶点属性
        vertexBuffer!!.position(0)
        // The buffer is rewound on every draw. Two floats per vertex with stride 0 means the array
        // is read tightly packed.
        GLES20.glVertexAttribPointer(
            usePositionHandle, 
            2, 
            GLES20.GL_FLOAT, 
            false, 
            0, 
            vertexBuffer
        )
        GLES20.glEnableVertexAttribArray(usePositionHandle)
        
        // 设置纹理坐标
        textureBuffer!!.position(0)
        GLES20.glVertexAttribPointer(
            useTexCoordHandle, 
            2, 
            GLES20.GL_FLOAT, 
            false, 
            0, 
            textureBuffer
        )
        GLES20.glEnableVertexAttribArray(useTexCoordHandle)
        
        // 设置变换矩阵
        GLES20.glUniformMatrix4fv(useMatrixHandle, 1, false, mvpMatrix, 0)
        
        // 绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // The sampler uniform is set to 0 to match the unit made active just above. The texture is
        // bound on the external OES target, not on a 2D target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glUniform1i(useTextureHandle, 0)
        
        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        
        // 清理
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        // Unbinding the texture and disabling both arrays means a later draw on the same context
        // does not inherit this pass's vertex arrays.
        GLES20.glDisableVertexAttribArray(usePositionHandle)
        GLES20.glDisableVertexAttribArray(useTexCoordHandle)
    }
}
