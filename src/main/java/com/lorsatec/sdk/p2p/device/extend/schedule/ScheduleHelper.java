package com.lorsatec.sdk.p2p.device.extend.schedule;

import android.content.Context;

import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.ArrayList;

public class ScheduleHelper
		implements IRecvIOCtrlListener
{
	private volatile byte bytData[];
	private P2PDev m_curCamera = null;
	private Ex_IOCTRL_Schedule mSchedule = null;
	private ArrayList<Ex_IOCTRL_Schedule> mEx_IOCTRL_ScheduleList = new ArrayList<Ex_IOCTRL_Schedule>();
	private ArrayList<Boolean> mDeleteScheduleList = new ArrayList<Boolean>();
	private int totalScheduleCount = 0;
	private Context mContext = null;
	private int mDeleteCount = 0;

	public ScheduleHelper(Context mContext, P2PDev currentCamera)
	{
		this.mContext = mContext;
		m_curCamera = currentCamera;
		m_curCamera.regRecvIOCtrlListener(this);
		mSchedule = new Ex_IOCTRL_Schedule();
		mEx_IOCTRL_ScheduleList.clear();
		mDeleteScheduleList.clear();
	}

	private void createDeleteScheduleList()
	{
		for (int i = 0; i < totalScheduleCount; i++) {
			mDeleteScheduleList.add(false);
		}
	}

	private void createIOCTRLforMultiSchedule()
	{
		for (int i = 0; i < totalScheduleCount; i++) {
			mEx_IOCTRL_ScheduleList.add(new Ex_IOCTRL_Schedule());
		}
	}

	private void regRecvIOCtrlListener()
	{
		m_curCamera.regRecvIOCtrlListener(this);
	}

	// Schedule records follow an 8-byte header, one fixed-size record each
	private void setMultiScheduleStatus(byte[] data)
	{
		int offset = 8;
		int index = 0;
		for (;;)
		{
			if (index >= totalScheduleCount) {
				return;
			}
			mEx_IOCTRL_ScheduleList.get(index).setCurrentScheduleParameters(data, offset);
			offset += Ex_IOCTRL_Schedule.SCHEDULE_V2_LENGTH;
			index++;
		}
	}

	private void unregRecvIOCtrlListener()
	{
		m_curCamera.unregRecvIOCtrlListener(this);
	}

	public void createSchedule(int hour, int minute, String content, int wday, int enable, int action)
	{
		short command = transPositionToCommand(action);
		int id = 0;
		bytData = mSchedule.setNewScheduleParameters(id, command, (byte) hour, (byte) minute, content.getBytes(),
				(byte) wday, (byte) enable);
		m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.CREATE_REQ, bytData, bytData.length);
	}

	public void deleteSchedule()
	{
		mDeleteCount = 0;
		for (int i = 0; i < mDeleteScheduleList.size(); i++)
		{
			if (mDeleteScheduleList.get(i)) {
				mDeleteCount++;
			}
		}
		for (int j = 0; j < mDeleteScheduleList.size(); j++)
		{
			if (mDeleteScheduleList.get(j))
			{
				byte[] arrayOfByte = mEx_IOCTRL_ScheduleList.get(j).deleteSchedule(
						mEx_IOCTRL_ScheduleList.get(j).getId());
				m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.DELETE_REQ, arrayOfByte, arrayOfByte.length);
			}
		}
	}

	public int getActionPos(int index)
	{
		return transCommandToPosition(mEx_IOCTRL_ScheduleList.get(index).getCommand());
	}

	public String getContent(int index)
	{
		return mEx_IOCTRL_ScheduleList.get(index).getContent().replace("\u0000", "");
	}

	public boolean getEnable(int index) {
		return mEx_IOCTRL_ScheduleList.get(index).getEnable() == 1;
	}

	public int getHour(int index)
	{
		return mEx_IOCTRL_ScheduleList.get(index).getHour();
	}

	public int getMin(int index)
	{
		return mEx_IOCTRL_ScheduleList.get(index).getMin();
	}

	public ArrayList getMultiScheduleList()
	{
		return mEx_IOCTRL_ScheduleList;
	}

	public int getScheduleItemSize()
	{
		return mEx_IOCTRL_ScheduleList.size();
	}

	public int getWday(int index)
	{
		return mEx_IOCTRL_ScheduleList.get(index).getWday();
	}

	public boolean isAnyDeletedSchedule()
	{
		return mDeleteScheduleList.contains(true);
	}

	public void onRecvIOCtrlData(int cmdid, Object context, byte[] data)
	{
		switch (cmdid)
		{
			default:
				return;
			case Ex_IOCTRL_Schedule.READ_RESP:
				Ex_IOCTRL_Schedule schedule = mSchedule;
				totalScheduleCount = (data != null && data.length > 4) ? schedule.getScheduleCount(data) : 0;
				int maxScheduleCount = (data == null || data.length < 8) ? 0
						: (data.length - 8) / Ex_IOCTRL_Schedule.SCHEDULE_V2_LENGTH;
				totalScheduleCount = Math.max(0, Math.min(totalScheduleCount, maxScheduleCount));
				mEx_IOCTRL_ScheduleList.clear();
				mDeleteScheduleList.clear();
				createIOCTRLforMultiSchedule();
				createDeleteScheduleList();
				setMultiScheduleStatus(data);
				if ((mContext instanceof OnScheduleHelperListener)) {
					((OnScheduleHelperListener) mContext).OnScheduleHelper_DismissWaitDialogListener();
				}
				break;
			case Ex_IOCTRL_Schedule.CREATE_RESP:
				if (this.bytData.length >= Ex_IOCTRL_Schedule.SCHEDULE_V2_LENGTH)
				{
					this.mEx_IOCTRL_ScheduleList.add(new Ex_IOCTRL_Schedule());
					this.mEx_IOCTRL_ScheduleList.get(-1 + this.mEx_IOCTRL_ScheduleList.size()).setCurrentScheduleParameters(
							this.bytData, 0);
					this.mEx_IOCTRL_ScheduleList.get(-1 + this.mEx_IOCTRL_ScheduleList.size()).setId(data);
					this.mDeleteScheduleList.add(false);
				}
				if ((this.mContext instanceof OnScheduleHelperListener)) {
					((OnScheduleHelperListener)this.mContext).OnScheduleHelper_DismissWaitDialogListener();
				}
				break;
			case Ex_IOCTRL_Schedule.UPDATE_RESP:
				break;
			case Ex_IOCTRL_Schedule.DELETE_RESP:
				mDeleteCount--;
				if (mDeleteCount == 0)
				{
					for (int i = -1 + mDeleteScheduleList.size(); i >= 0; i--)
					{
						if (mDeleteScheduleList.get(i))
						{
							mEx_IOCTRL_ScheduleList.remove(i);
							mDeleteScheduleList.remove(i);
						}
					}
					if ((mContext instanceof OnScheduleHelperListener)) {
						((OnScheduleHelperListener) mContext).OnScheduleHelper_DismissWaitDialogListener();
					}
				}
				break;
			case 5006:
				((OnScheduleHelperListener)this.mContext).OnScheduleHelper_DisconnectListener();
			}
	}

	public void readAllSchedulesStatus()
	{
		bytData = mSchedule.getAllScheduleStatus();
		m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.READ_REQ, bytData, bytData.length);
	}

	public void setActionCommand(int index, int action)
	{
		mEx_IOCTRL_ScheduleList.get(index).setCommand(transPositionToCommand(action));
	}

	public void setContent(int index, String content)
	{
		mEx_IOCTRL_ScheduleList.get(index).setContent(content);
	}

	public void setDeleteScheduleList(int index, boolean status)
	{
		mDeleteScheduleList.set(index, status);
	}

	public void setEnable(int index, boolean enable)
	{
		mEx_IOCTRL_ScheduleList.get(index).setEnable((byte) (enable ? 1 : 0));
		int hour = getHour(index);
		int minute = getMin(index);
		String content = getContent(index);
		int wday = getWday(index);
		boolean tmp = getEnable(index);
		Ex_IOCTRL_Schedule schedule = mEx_IOCTRL_ScheduleList.get(index);
		bytData = schedule.setNewScheduleParameters(schedule.getId(), (short) schedule.getCommand(), (byte) hour,
				(byte) minute, content.getBytes(), (byte) wday, (byte) (tmp ? 1 : 0));
		m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.UPDATE_REQ, bytData, bytData.length);
		schedule.setCurrentScheduleParameters(bytData, 0);
	}

	public void setHour(int index, int hour)
	{
		mEx_IOCTRL_ScheduleList.get(index).setHour((byte) hour);
	}

	public void setMin(int index, int min)
	{
		mEx_IOCTRL_ScheduleList.get(index).setMin((byte) min);
	}

	public void setWday(int index, int wday)
	{
		mEx_IOCTRL_ScheduleList.get(index).setWday((byte) wday);
	}

	public void stopScheduleHelper()
	{
		unregRecvIOCtrlListener();
		mEx_IOCTRL_ScheduleList.clear();
		mDeleteScheduleList.clear();
	}

	public void updateSchedule(int index, int hour, int minute, String content, int wday, boolean enable, int action)
	{
		Ex_IOCTRL_Schedule schedule = mEx_IOCTRL_ScheduleList.get(index);
		int id = schedule.getId();
		short command = transPositionToCommand(action);
		bytData = schedule.setNewScheduleParameters(id, command, (byte) hour, (byte) minute, content.getBytes(),
				(byte) wday, (byte) (enable ? 1 : 0));
		m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.UPDATE_REQ, bytData, bytData.length);
		mEx_IOCTRL_ScheduleList.get(index).setCurrentScheduleParameters(bytData, 0);
	}

	private int transCommandToPosition(int command)
	{
		int position = 0;
		switch (command)
		{
			default:
				break;
			case Ex_IOCTRL_Schedule.SC_None:
				break;
			case Ex_IOCTRL_Schedule.SC_Reboot:
				position = 4;
				break;
			case Ex_IOCTRL_Schedule.SC_DISARM:
				position = 1;
				break;
			case Ex_IOCTRL_Schedule.SC_ARM:
				position = 0;
				break;
			case Ex_IOCTRL_Schedule.SC_PushDisable:
				position = 3;
				break;
			case Ex_IOCTRL_Schedule.SC_PushEnable:
				position = 2;
				break;
			}
		return position;
	}

	private short transPositionToCommand(int position)
	{
		int command = 0;
		switch (position)
		{
			default:
				break;
			case 0:
				command = Ex_IOCTRL_Schedule.SC_ARM;
				break;
			case 1:
				command = Ex_IOCTRL_Schedule.SC_DISARM;
				break;
			case 2:
				command = Ex_IOCTRL_Schedule.SC_PushEnable;
				break;
			case 3:
				command = Ex_IOCTRL_Schedule.SC_PushDisable;
				break;
			case 4:
				command = Ex_IOCTRL_Schedule.SC_Reboot;
				break;
		}
		return (short) command;
	}

	public static abstract interface OnScheduleHelperListener
	{
		public abstract void OnScheduleHelper_DismissWaitDialogListener();
		public abstract void OnScheduleHelper_DisconnectListener();
	}
}
