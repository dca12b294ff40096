#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 aCoord;
uniform samplerExternalOES vTexture;
uniform float uThreshold;
uniform vec3 uPeakingColor;
uniform float uPeakingIntensity;
uniform vec2 uTextureSize;

float luma(vec2 uv) {
    return dot(texture2D(vTexture, uv).rgb, vec3(0.299, 0.587, 0.114));
}

void main() {
    vec4 color = texture2D(vTexture, aCoord);
    vec2 px = 1.0 / max(uTextureSize, vec2(1.0));
    float edge = abs(4.0 * luma(aCoord)
        - luma(aCoord + vec2(px.x, 0.0)) - luma(aCoord - vec2(px.x, 0.0))
        - luma(aCoord + vec2(0.0, px.y)) - luma(aCoord - vec2(0.0, px.y)));
    float mask = step(uThreshold, edge) * clamp(uPeakingIntensity, 0.0, 1.0);
    gl_FragColor = vec4(mix(color.rgb, uPeakingColor, mask), color.a);
}
