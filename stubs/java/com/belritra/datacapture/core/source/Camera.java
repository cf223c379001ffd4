// Stand-in for the barcode SDK's Camera: a plain device stand-in that holds its state and never produces frames.
package com.belritra.datacapture.core.source;

public class Camera implements FrameSource {
    private final CameraPosition position;
    private CameraSettings settings;
    private FrameSourceState desiredState = FrameSourceState.OFF;
    private TorchState desiredTorchState = TorchState.OFF;

    private Camera(CameraPosition position) {
        this.position = position;
    }

    /**
     * Always builds a new camera, whatever the device has; the SDK's getCamera gives null when
     * there is no camera at that position.
     */
    public static Camera getCamera(CameraPosition position) {
        return new Camera(position);
    }

    public void applySettings(CameraSettings settings) {
        this.settings = settings;
    }

    @Override
    public void switchToDesiredState(FrameSourceState state) {
        desiredState = state;
    }

    public TorchState getDesiredTorchState() {
        return desiredTorchState;
    }

    public void setDesiredTorchState(TorchState torchState) {
        desiredTorchState = torchState;
    }

    public void _applyTorchState(TorchState torchState) {
        desiredTorchState = torchState;
    }
}
