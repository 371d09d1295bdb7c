/*
 * Sends pan and tilt commands to a P2P device. LongClickToCenter divides the view into five
 * columns and five rows. From the cell a long tap falls in, it chooses a horizontal and a vertical
 * step and sends up to two commands through the private move helpers. Every command is an 8-byte
 * payload of type 0x0009, including the raw ones from sendIOCtrl_PTAction and
 * sendIOCtrl_PTAction_new. Each payload goes first to updateRecvIOCtrl and then to
 * sendIOCtrl_outer.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class EX_IOCTRL_PTAction {
    public static final int IOCTRL_TYPE_PTZ_COMMAND         = 0x0009;

    P2PDev m_curCamera = null;

    public EX_IOCTRL_PTAction(P2PDev velvaLia) {
        this.m_curCamera = velvaLia;
    }

    /**
     * The horizontal and vertical moves are sent as two separate commands, horizontal first. A
     * centre bucket sends nothing and leaves that result at 0.
     */
    private void calculateLongClickToCenter(float clickX, float clickY, float mViewWidth,
                                            float mViewHight) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER,"calculateLongClickToCenter", "EX_IOCTRL_PTAction","x=" + clickX + " y="
                + clickY + " mViewWidth=" + mViewWidth + " mViewHight=" + mViewHight + "\n case(x)="+(int) Math.floor(clickX*5/mViewWidth)+" case(y)="+(int) Math.floor(clickY*5/mViewHight));
        int moveRight = 0;
        int moveDown = 0;
        // The tap is mapped to a 0..5 bucket: x=90 on a 100-wide view gives floor(4.5)=4, and x=50
        // gives 2, the centre. Taps outside the view fall through to default and do not move.
        switch ((int) Math.floor(clickX * 5 / mViewWidth)) {
            case 0:
                //向左移动
                moveRight = moveLeft(4);
                break;
            case 1:
                //向左移动
                moveRight = moveLeft(2);
                break;
            case 2:
                //中心
                moveRight = 0;
                break;
            case 3:
                //向右移动
                moveRight = moveRight(2);
                break;
            case 4:
                //向右移动
                moveRight = moveRight(4);
                break;
            // Reached only when the tap lies exactly on the right edge, for example x=100 on a
            // 100-wide view, and handled the same as case 4.
            case 5:
                //向右移动
                moveRight = moveRight(4);
                break;
            default:
                break;
        }

        // Rows use the same mapping. For example, y=10 on a 200-high view gives floor(0.25)=0,
        // which moves up by 4, and y=200 gives 5, which moves down by 4.
        switch ((int) Math.floor(clickY * 5 / mViewHight)) {
            case 0:
                //向上移动
                moveDown = moveUp(4);
                break;
            case 1:
                //向上移动
                moveDown = moveUp(2);
                break;
            case 2:
                //中心
                moveDown = 0;
                break;
            case 3:
                //向下移动
                moveDown = moveDown(2);
                break;
            case 4:
                //向下移动
                moveDown = moveDown(4);
                break;
            case 5:
                //向下移动
                moveDown = moveDown(4);
                break;
            default:
                break;
        }
        // A negative result from either send is only logged here. Nothing is retried or returned
        // to the caller.
        if(moveRight < 0 || moveDown <0){
            DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER,"calculateLongClickToCenter","EX_IOCTRL_PTAction","respX<0 = "+(moveRight<0)+" respY<0 = "+ (moveDown<0));
        }
    }

    /**
     * Each move helper puts a direction code in byte 0 (1 up, 2 down, 3 left, 4 right) and the
     * step in byte 1, sends the payload, and returns the result of sendIOCtrl_outer.
     */
    private int moveUp(int time) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER,"moveUp", "EX_IOCTRL_PTAction","step="+time);
        byte[] buf = new byte[8];

        Arrays.fill(buf, (byte) 0);

        buf[0] = (byte) 0x01;
        buf[1] = (byte) time;

        m_curCamera.updateRecvIOCtrl(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND, buf);

        return m_curCamera.sendIOCtrl_outer(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND, buf, buf.length);
    }

    private int moveDown(int time) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER,"moveDown", "EX_IOCTRL_PTAction","step="+time);
        byte[] buf = new byte[8];

        Arrays.fill(buf, (byte) 0);

        buf[0] = (byte) 0x02;
        buf[1] = (byte) time;

        m_curCamera.updateRecvIOCtrl(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND, buf);

        return m_curCamera.sendIOCtrl_outer(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND, buf, buf.length);
    }

    private int moveLeft(int time) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER,"moveLeft", "EX_IOCTRL_PTAction","step="+time);
        byte[] buf = new byte[8];

        Arrays.fill(buf, (byte) 0);

        buf[0] = (byte) 0x03;
        buf[1] = (byte) time;

        m_curCamera.updateRecvIOCtrl(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND, buf);

        return m_curCamera.sendIOCtrl_outer(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND, buf, buf.length);
    }

    private int moveRight(int time) {
        DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER,"moveRight", "EX_IOCTRL_PTAction","step="+time);
        byte[] buf = new byte[8];

        Arrays.fill(buf, (byte) 0);

        buf[0] = (byte) 0x04;
        buf[1] = (byte) time;

        m_curCamera.updateRecvIOCtrl(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND, buf);

        return m_curCamera.sendIOCtrl_outer(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND, buf, buf.length);
    }

    /**
     * Zero and negative sizes are rejected before bucketing. Without this guard, a tap at x=0 on a
     * zero-width view gives 0/0 = NaN, which casts to 0 and would move left by 4.
     */
    public void LongClickToCenter(float clickX, float clickY, float mViewWidth,
                                  float mViewHight) {
        if (mViewWidth <= 0 || mViewHight <= 0) {
            return;
        }
        calculateLongClickToCenter(clickX, clickY, mViewWidth, mViewHight);
    }

    /**
     * type and param keep only their low byte, so a param of 300 is sent as 44. Returns the result
     * of sendIOCtrl_outer.
     */
    public int sendIOCtrl_PTAction(int type ,int param ) {
        byte[] buf = new byte[8];

        Arrays.fill(buf, (byte)0);

        buf[0] = (byte) type;
        buf[1] = (byte) param;

        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, buf );

        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, buf, buf.length);
    }

    /**
     * Unlike sendIOCtrl_PTAction, speed is written only when it lies in 0..2. Any other speed
     * leaves byte 1 at zero, and the send result is discarded.
     */
    public void sendIOCtrl_PTAction_new(int type ,int speed ) {
        byte[] buf = new byte[8];

        Arrays.fill(buf, (byte)0);

        buf[0] = (byte) type;
        if(speed >= 0 && speed <= 2) {
            buf[1] = (byte) speed;
        }

        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, buf );

        m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, buf, buf.length);
    }
}
